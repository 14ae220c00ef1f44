/*
 * Shows one page's profile: the icon, the description and, when present, the contact details. The
 * page id comes from the fragment arguments in onCreateView. A LoadPageTask fetches the profile
 * through PageService in the background and fills the views in onPostExecute. The isLoaded flag
 * makes sure each created view starts at most one load, whether it is triggered by creation while
 * visible or by becoming visible later.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.service.PageService;

public class PageProfileFragment extends Fragment {

    /**
     * Set only in onCreateView, from the PAGE_TO_SHOW argument.
     */
    long pageToShow;

    TextView supplierWebTxt;
    TextView supplierEmailTxt;
    TextView supplierAdrTxt;
    TextView supplierPhoneTxt;
    TextView supplierAboutTxt;
    ImageView supplierProfilePic;

    PageService pageService = ApplicationContext.getInstance().getService(PageService.class);
    protected MediaController mediaController = MediaController.getInstance();

    View rootView;
    ViewGroup contactInfoLayout;

    /**
     * Reset in onCreateView and set just before a task starts, so each created view loads at most
     * once.
     */
    boolean isLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs getView() to be non-null, so this path starts a load only after onCreateView has
        // returned a view.
        if (isVisibleToUser && !isLoaded && getView() != null){
            isLoaded = true;
            LoadPageTask loadPageTask = new LoadPageTask();
            // pageToShow is read in onCreateView. If the fragment becomes visible before that, the
            // load is started from onCreateView instead.
            loadPageTask.execute(pageToShow);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoaded = false;
        rootView = inflater.inflate(R.layout.fragment_page_profile, container, false);

        supplierProfilePic = (ImageView) rootView.findViewById(R.id.supplierProfilePic);
        supplierAboutTxt = (TextView) rootView.findViewById(R.id.supplierAbout);
        supplierPhoneTxt= (TextView) rootView.findViewById(R.id.pnText);
        supplierEmailTxt= (TextView) rootView.findViewById(R.id.emText);
        supplierWebTxt= (TextView) rootView.findViewById(R.id.webText);
        supplierAdrTxt = (TextView) rootView.findViewById(R.id.adText);
        contactInfoLayout = (ViewGroup) rootView.findViewById(R.id.contactInfoLayout);

        // Requires arguments to be set. A missing key yields Bundle's default of 0.
        pageToShow = getArguments().getLong("PAGE_TO_SHOW");

        // Starts the load here when the fragment is already visible as its view is created, since
        // setUserVisibleHint did not load without a view.
        if (getUserVisibleHint()) {
            isLoaded = true;
            new LoadPageTask().execute(pageToShow);
        }

        return rootView;
    }


    /**
     * Runs the fetch off the calling thread and touches views only in onPostExecute.
     */
    class LoadPageTask extends AsyncTask<Long,Void,PageProfile>{

        @Override
        protected PageProfile doInBackground(Long... params) {
            return pageService.getPageProfile(params[0]);
        }

        @Override
        protected void onPostExecute(PageProfile pageProfile) {
            // A null profile leaves every view as inflated, with no error shown.
            if(pageProfile!=null) {
                // Expects pageProfile.Page to be non-null whenever the profile itself is non-null.
                mediaController.loadImage(supplierProfilePic,pageProfile.Page.Icon, ApplicationContext.getInstance().profilePicPlaceholder);

                // With no contact info the whole block is hidden. Otherwise it is shown again,
                // because a view reused from an earlier bind may have been hidden.
                if(pageProfile.ContactInfo == null)
                {
                    contactInfoLayout.setVisibility(View.GONE);
                }
                else
                {
                    contactInfoLayout.setVisibility(View.VISIBLE);

                    // Each missing contact field, and a missing description, gets the same fixed
                    // placeholder text, so no field keeps stale text.
                    if(pageProfile.ContactInfo.PhoneNumber == null)
                        supplierPhoneTxt.setText("وارد نشده است.");
                    else
                        supplierPhoneTxt.setText(pageProfile.ContactInfo.PhoneNumber);

                    if(pageProfile.ContactInfo.EmailAddress!=null)
                        supplierEmailTxt.setText(pageProfile.ContactInfo.EmailAddress);
                    else
                        supplierEmailTxt.setText("وارد نشده است.");
                    if(pageProfile.ContactInfo.Address!=null)
                        supplierAdrTxt.setText(pageProfile.ContactInfo.Address);
                    else
                        supplierAdrTxt.setText("وارد نشده است.");
                    if(pageProfile.ContactInfo.Website!=null)
                        supplierWebTxt.setText(pageProfile.ContactInfo.Website);
                    else
                        supplierWebTxt.setText("وارد نشده است.");
                }
                if(pageProfile.Description!=null)
                    supplierAboutTxt.setText(pageProfile.Description);
                else
                    supplierAboutTxt.setText("وارد نشده است.");
            }
        }
    }
}
