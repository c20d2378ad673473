/*
 * Steps through the intro texts with one button. Each press shows the next slide until the last of
 * count slides, whose press ends the intro. count comes from the fragment arguments and position
 * from the saved state, so both survive the fragment being re-created. Ending the intro either
 * just closes the host activity, or, outside a replay, first marks the intro done and starts the
 * normal browser.
 */
package com.lanritor.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.PreferenceStore;

/**
 * The intro slides, shown one at a time with a Next button. The last slide's button closes Help
 * when the slides were replayed from settings; on first start it records "introdone" = "Yes" and
 * opens the normal browser.
 */
public class SliderFragment extends Fragment {

	/**
	 * Argument and saved-state keys: count travels in the arguments, position in
	 * onSaveInstanceState.
	 */
	private static final String COUNT_KEY = "count";
	private static final String POSITION_KEY = "position";

	private static final String[] SLIDES = {
			"Browse privately: tabs, bookmarks and history stay on this device.",
			"Set a password, then type it into the address bar to open the hidden browser.",
			"Downloads of the hidden browser are kept in their own folder and can be encrypted.",
			"Turn the phone face down to switch back to the normal browser." };

	/**
	 * Number of slides to step through, read in onCreateView; position is the 0-based slide on
	 * screen.
	 */
	private int count;
	private int position = 0;
	private TextView slideText;
	private Button nextButton;

	public SliderFragment() {
	}

	/**
	 * The count is kept in the arguments, so a fragment re-created by the system keeps it.
	 */
	public SliderFragment(int count) {
		Bundle args = new Bundle();
		args.putInt(COUNT_KEY, count);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No arguments, or no count among them, means all of SLIDES.
		count = getArguments() != null ? getArguments().getInt(COUNT_KEY, SLIDES.length) : SLIDES.length;
		if (savedInstanceState != null) {
			// Returns to the slide shown before re-creation instead of the first.
			position = savedInstanceState.getInt(POSITION_KEY, 0);
		}
		View rootView = inflater.inflate(R.layout.slider_fragment, container, false);
		slideText = (TextView) rootView.findViewById(R.id.slider_text);
		nextButton = (Button) rootView.findViewById(R.id.slider_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last slide is count - 1. With count 4, the presses on 0, 1 and 2 advance and
				// the press on 3 finishes.
				if (position < count - 1) {
					position++;
					showSlide();
				} else {
					finishSlides();
				}
			}
		});
		showSlide();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(POSITION_KEY, position);
	}

	private void showSlide() {
		// The modulo keeps the index inside SLIDES when count exceeds its length: with count 6,
		// slide 4 shows the first text again.
		slideText.setText(SLIDES[position % SLIDES.length]);
		nextButton.setText(position < count - 1 ? "Next" : "Start");
	}

	private void finishSlides() {
		// A replay skips both the preference write and the new browser; finish below runs in both
		// cases.
		if (!Help.isIntroRunning) {
			PreferenceStore.setStringPref("introdone", "Yes", getActivity());
			startActivity(new Intent(getActivity(), MainActivityGreen.class));
		}
		getActivity().finish();
	}
}
