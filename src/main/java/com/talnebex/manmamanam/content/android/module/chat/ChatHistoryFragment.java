/*
 * Builds a fixed list of seven User entries in onCreateView and shows them in a RadListView
 * through ContactsDataSourceAdapter; the first entry carries the signed-in session's user ID. The
 * adapter inflates rows into ContactsViewHolder, each showing the user's first and last name with
 * fixed preview text. Group headers get a gray background and a star icon. Tapping a row looks the
 * User up by its index and opens SingleChatActivity with that user as the User_To_Chat extra.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.telerik.widget.list.ListViewDataSourceAdapter;
import com.telerik.widget.list.ListViewHolder;
import com.telerik.widget.list.ListViewTextHolder;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_module_chat_history, container, false);

        // List order is the display order and the index order used by the click handler.
        List<User> users = new ArrayList<User>();
        final User user = new User();
        user.FirstName = "همین";
        user.LastName = "دستگاه";
        // Nickname is first name, a space, then last name, the same pattern for every entry below.
        user.Nickname = user.FirstName + " " + user.LastName;
        // Requires a current user session; this entry's ID comes from it, while every other entry
        // uses a fixed ID.
        user.UserId = UserConfig.currentUserSession.getUser().getUserId();
        users.add(user);

        User adventure = new User();
        adventure.FirstName = "Arash";
        adventure.LastName = "937";
        adventure.Nickname = adventure.FirstName + " " + adventure.LastName;
        adventure.UserId = 4;
        users.add(adventure);

        User art = new User();
        art.FirstName = "Kaveh";
        art.LastName = "Sample";
        art.Nickname = art.FirstName + " " + art.LastName;
        art.UserId = 5;
        users.add(art);


        User fun = new User();
        fun.FirstName = "Arash";
        fun.LastName = "912";
        fun.Nickname = fun.FirstName + " " + fun.LastName;
        fun.UserId = 3;
        users.add(fun);

        User sketch = new User();
        sketch.FirstName = "Nika";
        sketch.LastName = "Demo";
        sketch.Nickname = sketch.FirstName + " " + sketch.LastName;
        sketch.UserId = 14;
        users.add(sketch);

        User creative = new User();
        creative.FirstName = "Kaveh";
        creative.LastName = "Tester";
        creative.Nickname = creative.FirstName + " " + creative.LastName;
        creative.UserId = 51;
        users.add(creative);

        User technology = new User();
        technology.FirstName = "Babak";
        technology.LastName = "Example";
        technology.Nickname = technology.FirstName + " " + technology.LastName;
        technology.UserId = 15;
        users.add(technology);

        final ContactsDataSourceAdapter contactsDataSourceAdapter = new ContactsDataSourceAdapter(users);

        RadListView listView = (RadListView) rootView.findViewById(R.id.friendsList);
        listView.setAdapter(contactsDataSourceAdapter);
        listView.addItemClickListener(new RadListView.ItemClickListener(){
            @Override
            public void onItemClick(int itemIndex, MotionEvent motionEvent) {
                // The clicked index is resolved through the adapter, so it maps back to the User
                // at that position of the data source.
                User user = (User)contactsDataSourceAdapter.getItem(itemIndex);
                Intent intent = new Intent(ChatHistoryFragment.this.getActivity(), SingleChatActivity.class);
                Bundle b = new Bundle();
                // The User goes in as a Serializable extra under User_To_Chat; the receiving
                // activity must read the same key.
                b.putSerializable("User_To_Chat", user);
                intent.putExtras(b);
                ChatHistoryFragment.this.startActivity(intent);
            }

            // Long clicks are accepted and ignored.
            @Override
            public void onItemLongClick(int i, MotionEvent motionEvent) {
            }
        });
        return rootView;
    }

    /**
     * Adapts the user list for RadListView; item rows and group headers use separate holder types
     * and layouts.
     */
    public class ContactsDataSourceAdapter extends ListViewDataSourceAdapter {
        public ContactsDataSourceAdapter(List<User> items) {
            super(items);
        }

        @Override
        public ListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, so the list attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_history_list_item, parent, false);
            return new ContactsViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ListViewHolder viewHolder, Object currentItem) {
            // The cast holds because onCreateItemViewHolder only returns ContactsViewHolder.
            ContactsViewHolder holder = (ContactsViewHolder)viewHolder;
            final User user = (User)currentItem;
            holder.name.setText(user.FirstName + " " + user.LastName);
            getItems().indexOf(currentItem);
            // The preview text is the same fixed string for every row.
            holder.lastChat.setText("Sample Text...");
        }

        @Override
        public ListViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            // Group headers reuse the drawer item layout, tinted gray with a star icon; the text
            // holder points at its nav_txt view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_drawer_item, parent, false);
            view.setBackgroundColor(Color.parseColor("#BBBBBB"));
            ImageView groupImage = (ImageView) view.findViewById(R.id.nav_img);
            groupImage.setImageResource(android.R.drawable.star_big_on);
            return new ListViewTextHolder(view, R.id.nav_txt);
        }

        @Override
        public void onBindGroupViewHolder(ListViewHolder viewHolder, Object o) {
            ListViewTextHolder holder = (ListViewTextHolder)viewHolder;
            // The header shows the group key's string form, so a null key appears as the text
            // null.
            holder.textView.setText(String.valueOf(o));
        }
    }

    /**
     * Looks up the row's image and two text views once per inflated row, so binding avoids
     * repeated findViewById calls.
     */
    public static class ContactsViewHolder extends ListViewHolder {
        TextView name;
        TextView lastChat;
        ImageView picture;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView)itemView.findViewById(R.id.usr_img);
            name = (TextView)itemView.findViewById(R.id.usr_txt);
            lastChat = (TextView)itemView.findViewById(R.id.last_chat_txt);
        }
    }
}
