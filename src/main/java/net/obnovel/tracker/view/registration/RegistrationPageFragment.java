/*
 * Builds the onboarding pages from a page number passed in the arguments. Pages 0 and 1 and every
 * other number each get their own layout and looping raw video. Only the last kind of page has a
 * button, which opens RegistrationActivity with FROM set and finishes the current activity.
 */
package net.obnovel.tracker.view.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import net.obnovel.tracker.R;

public class RegistrationPageFragment extends Fragment {

    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    int pageNumber;

    /**
     * The page number travels in the arguments bundle so that it survives when the framework
     * recreates the fragment.
     */
    static RegistrationPageFragment newInstance(int page) {
        RegistrationPageFragment pageFragment = new RegistrationPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so pageNumber is set by the time the layout is
        // chosen.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (pageNumber == 0) {
            view = inflater.inflate(R.layout.fragment_viewpager_1, null);
            VideoView mVideoView = view.findViewById(R.id.video_view);
            // The android.resource URI addresses a raw video inside this app's own package.
            Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.onboarding_1);
            mVideoView.setVideoPath(video.toString());
            // Restarting on completion makes the video loop for as long as the page is shown.
            mVideoView.setOnCompletionListener(player -> mVideoView.start());
            mVideoView.requestFocus();
			mVideoView.start();
		}
		else if(pageNumber==1){
			view = inflater.inflate(R.layout.fragment_viewpager_2, null);
			VideoView mVideoView = view.findViewById(R.id.video_view);
			Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.onboarding_2);
			mVideoView.setVideoPath(video.toString());
			mVideoView.setOnCompletionListener(player -> mVideoView.start());
			mVideoView.requestFocus();
			mVideoView.start();
		}
        else {
            // Any page number other than 0 or 1 ends up here.
            view = inflater.inflate(R.layout.fragment_viewpager_3, null);
            VideoView mVideoView = view.findViewById(R.id.video_view);
            Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.onboarding_3);
            mVideoView.setVideoPath(video.toString());
            mVideoView.setOnCompletionListener(player -> mVideoView.start());
            mVideoView.requestFocus();
			mVideoView.start();

            Button buttonNext = view.findViewById(R.id.buttonNext);
            // Opens registration with FROM marking onboarding as the origin, then finishes the
            // host activity so Back does not return to it.
            buttonNext.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                intent.putExtra("FROM", "ViewPageFragment");
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
        }
        return view;
    }
}
