/*
 * Shows a contact screen with two email actions, a call action and a back button. Both email
 * handlers build a subject from a string resource, prefixing the signed-in user's id when a
 * session exists, and hand it to sendEmail together with an address taken from resources.
 * sendEmail opens a chooser over mailto apps. When no app can handle a dial or email intent, a
 * short toast is shown instead of crashing.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.model.UserConfig;

public class ContactUsFragment extends StandardFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        View contactUsEmail = rootView.findViewById(R.id.contactUsEmail);
        View problemReportEmail = rootView.findViewById(R.id.problemReportEmail);
        View problemReportCall = rootView.findViewById(R.id.problemReportCall);

        contactUsEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String subject = getContext().getResources().getString(R.string.subject_of_email_contactus);
                // Example: with a session whose UserId is 42 the subject becomes "42 - " followed
                // by the resource text; with no session the resource text is used unchanged.
                if(UserConfig.currentUserSession != null)
                {
                    subject = UserConfig.currentUserSession.getUser().UserId + " - " + subject;
                }
                sendEmail(subject, getResources().getString(R.string.txtContactUsEmail));
            }
        });

        problemReportEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String subject = getContext().getResources().getString(R.string.subject_of_email_report);
                if(UserConfig.currentUserSession != null)
                {
                    subject = UserConfig.currentUserSession.getUser().UserId + " - " + subject;
                }
                // Same subject rule as the contact email, with the report subject and report
                // address resources.
                sendEmail(subject, getResources().getString(R.string.txtProblemReportEmail));
            }
        });

        problemReportCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone = "+982100000000";
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                try
                {
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException ex)
                {
                    Toast.makeText(getContext(),"امکان تماس وجود ندارد.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // getActivity() is dereferenced, so this relies on the fragment still being
               // attached when the button is tapped.
               getActivity().onBackPressed();
            }
        });
        return rootView;
    }
    private void sendEmail(String subject,String emailAddress)
    {
        // ACTION_SENDTO with a mailto data URI restricts the targets to email apps; the address
        // comes from the URI and the subject from EXTRA_SUBJECT.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("Text/Simple");
        i.setData(Uri.parse("mailto:" +emailAddress));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_SUBJECT,subject);
        try
        {
            // The chooser lets the user pick an email app; if none can handle the intent,
            // ActivityNotFoundException is caught and a toast is shown.
            startActivity(Intent.createChooser(i, "ارسال ایمیل"));
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            Toast.makeText(getContext(),"هیچ سرویس ایمیلی در گوشی شما نصب نیست.",Toast.LENGTH_SHORT).show();
        }
    }
}
