/*
 * Shows one of two onboarding screens, chosen by an integer argument, and passes clicks on its
 * access button to the host activity. The host must implement OnBoardingAccessListener; onAttach
 * casts it and throws a ClassCastException if it does not. ButterKnife fills the view fields in
 * onCreateView, and only then does the argument pick the texts.
 */
package com.qualavan.lifelapse.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualavan.lifelapse.R;

public class OnBoardingFragment extends Fragment {

    /**
     * Argument key for the screen index. 0 selects the first screen; any other value selects the
     * second, which also shows the description and the access button.
     */
    public static final String PARAM_FRAGMENT_NUMBER = "OnBoardingFragmentNumber";

    @BindView(R.id.onBoardingFragmentTitle)
    protected TextView tvTitle;

    @BindView(R.id.onBoardingFragmentDescription)
    protected TextView tvDescription;

    @BindView(R.id.onBoardingFragmentAccessBtn)
    protected Button btnAccess;


    /**
     * Set in onAttach. Until then it stays null, and a tap on the access button does nothing.
     */
    private OnBoardingAccessListener listener = null;

    // Container Activity must implement this interface
    public interface OnBoardingAccessListener {
        void accessClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's string in the message, so the host
            // that is missing the interface can be identified.
            listener = (OnBoardingFragment.OnBoardingAccessListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_on_boarding,null);
        ButterKnife.bind(this, v);

        // The fragment must be created with an arguments Bundle, because getInt is called on it
        // directly. A missing key falls back to 0, the first screen.
        int screenIndex = getArguments().getInt(PARAM_FRAGMENT_NUMBER, 0);

        if (screenIndex==0){

            // On the first screen the description and button keep whatever visibility the layout
            // gives them.
            tvTitle.setText(getString(R.string.on_boarding_screen_what_story_title));

        } else {

            tvTitle.setText(getString(R.string.on_boarding_screen_one_thing_title));
            tvDescription.setText(getString(R.string.on_boarding_screen_one_thing_description));
            tvDescription.setVisibility(View.VISIBLE);
            btnAccess.setVisibility(View.VISIBLE);

        }

        // Inflate the layout for this fragment
        return v;
    }


    @OnClick(R.id.onBoardingFragmentAccessBtn)
    protected void accessClicked(){
        // Guards against clicks arriving before the host is attached.
        if (listener!=null){
            listener.accessClicked();
        }
    }

}
