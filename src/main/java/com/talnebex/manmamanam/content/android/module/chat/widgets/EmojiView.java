/*
 * Builds an emoji panel in code: a backspace key above an eight-column grid whose cells show each
 * emoji string, drawn through EmojiV2.replaceEmoji. Taps go to the Listener either as a backspace
 * or as the chosen string. The adapter copies EmojiV2's list when invalidateViews runs. The panel
 * therefore shows a newly loaded pack only after invalidateViews is called again.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;

import java.util.ArrayList;

/**
 * The emoji panel of a chat: the pack's emoji in a grid, and a key that deletes backwards.
 */
public class EmojiView extends LinearLayout
{
    public interface Listener
    {
        boolean onBackspace();

        void onEmojiSelected(String symbol);
    }

    private final GridView grid;
    private Listener listener;

    public EmojiView(boolean needStickers, Activity activity)
    {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView backspace = new TextView(activity);
        backspace.setText("⌫");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        backspace.setGravity(Gravity.CENTER);
        backspace.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
        backspace.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onBackspace();
            }
        });
        addView(backspace, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid = new GridView(activity);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // simple_list_item_1 gives a TextView, which this cast needs. The text set by the
                // base class is then replaced with the emoji drawn 28dp high.
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setText(EmojiV2.replaceEmoji(getItem(position), cell.getPaint().getFontMetricsInt(), AndroidUtilities.dp(28), false));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (listener != null)
                    listener.onEmojiSelected((String) parent.getItemAtPosition(position));
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Fills the grid from whatever list EmojiV2 holds now, which is empty if the pack has not
        // been read yet.
        invalidateViews();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void invalidateViews()
    {
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) grid.getAdapter();
        // Clearing first keeps a repeat call from adding every emoji twice.
        adapter.clear();
        adapter.addAll(EmojiV2.getEmojis());
        grid.invalidateViews();
    }
}
