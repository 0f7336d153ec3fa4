/*
 * Shows one driving-test question, taken from the hosting SubjectTestActivity's questions list at
 * the "position" argument, and scores the learner's answer against it. onCreateView binds the
 * widgets and onActivityCreated fills them from the QuestionBean. The check and click listeners
 * route a pick to singleChoice, or for answers above AnswerEnum.D to multiChoice, through the
 * submit button or a delayed handler message. Both paths lock the boxes, paint right and wrong
 * marks and call saveChoice, which updates the activity's mRightCount and mWrongCount by its
 * mType, may persist the pick, may post a delayed move on and always calls
 * activity.notifyDataSetChanged.
 */
package com.rentenex.fangxiang.student.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.activity.SubjectTestActivity;
import com.rentenex.fangxiang.student.base.BaseFragment;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.AnswerEnum;
import com.rentenex.fangxiang.student.bean.QuestionBean;
import com.rentenex.fangxiang.student.db.JktkDbHelper;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.FileUtil;

public class SubjectTestFragment extends BaseFragment {
	
	/**
	 * Milliseconds between recording an answer and the handler's message 0, which asks the
	 * activity for the next question.
	 */
	private static final int NEXT_DELAYED = 1000;
	
	private SubjectTestActivity activity;
	
	private View view;
	private TextView tvLabel;
	private TextView tvTitle;
	private TextView tvAlready;
	private TextView tvExplains;
	
	private ImageView iv;
	private VideoView videoView;
	
	private CheckBox cbA;
	private CheckBox cbB;
	private CheckBox cbC;
	private CheckBox cbD;
	private Button btnSubmit;
	
	private QuestionBean mQuestion;
	private int mPosition;
	
	/**
	 * Set once the first check change on an already-answered multi-choice question has queued its
	 * re-evaluation, so later changes on the other boxes queue nothing more; nothing here clears
	 * it.
	 */
	private boolean isReset = false;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The position indexes activity.questions in initData, so the argument must be present and
		// in range for that list.
		mPosition = getArguments().getInt("position");
		activity = (SubjectTestActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_subject_test, container, false);
		
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	@Override
	public void onDestroyView() {
		// Pausing playback and dropping all pending handler messages keeps a queued nextQuestion
		// or multiChoice from running against a destroyed view.
		if(videoView.isPlaying()) {
			videoView.pause();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	
	private void initWidget() {
		tvLabel = (TextView) view.findViewById(R.id.label_tv);
		tvTitle = (TextView) view.findViewById(R.id.title_tv);
		tvAlready = (TextView) view.findViewById(R.id.already_tv);
		// The answered count is shown only in order mode, and initData fills its text under the
		// same test.
		if(activity.mType == Constants.SUBJECT_TYPE_ORDER) {
			tvAlready.setVisibility(View.VISIBLE);
		}
		
		tvExplains = (TextView) view.findViewById(R.id.explains_tv);
		
		iv = (ImageView) view.findViewById(R.id.iv);
		videoView = (VideoView) view.findViewById(R.id.videoview);
		
		cbA = (CheckBox) view.findViewById(R.id.a_cb);
		cbA.setOnCheckedChangeListener(mCheckedChangeListener);
		
		cbB = (CheckBox) view.findViewById(R.id.b_cb);
		cbB.setOnCheckedChangeListener(mCheckedChangeListener);
		
		cbC = (CheckBox) view.findViewById(R.id.c_cb);
		cbC.setOnCheckedChangeListener(mCheckedChangeListener);
		
		cbD = (CheckBox) view.findViewById(R.id.d_cb);
		cbD.setOnCheckedChangeListener(mCheckedChangeListener);
		
		btnSubmit = (Button) view.findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(mClickListener);
	}
	
	private void initData() {
		mQuestion = activity.questions.get(mPosition);
		
		// Answer values 1 to 4 map to boxes A to D (see singleChoice), so anything above D's value
		// marks a multi-choice question, and only that kind shows the submit button.
		if(mQuestion.getAnswer() > AnswerEnum.D.getValue()) {
			tvLabel.setText(R.string.multi_choice);
			btnSubmit.setVisibility(View.VISIBLE);
		} else {
			// A question with no third item gets the just_choice label; otherwise it gets
			// single_choice.
			if(CheckUtil.isEmpty(mQuestion.getItem3())) {
				tvLabel.setText(R.string.just_choice);
			} else {
				tvLabel.setText(R.string.single_choice);
			}
		}
		tvTitle.setText("            " + mQuestion.getQuestion());
		
		if(!CheckUtil.isEmpty(mQuestion.getUrl())) {
			if(mQuestion.getUrl().startsWith("http://")) {
				iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mQuestion.getUrl(), iv);
			} else if(mQuestion.getUrl().endsWith("jpg") || mQuestion.getUrl().endsWith("jpeg")) {
				String url = "assets://km/" + mQuestion.getUrl();
				iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(url, iv);
			} else if(mQuestion.getUrl().endsWith("mp4")) {
				String videoPath = FileUtil.getSubjectVideoPath(getActivity(), mQuestion.getUrl());
				if(videoPath != null) {
					videoView.setVisibility(View.VISIBLE);
					videoView.setVideoPath(videoPath);
					videoView.start();
					// Restarting on completion makes the clip loop until onDestroyView pauses it.
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							videoView.start();
						}
					});
				}
			}
		}
		
		cbA.setText(mQuestion.getItem1());
		cbB.setText(mQuestion.getItem2());
		// Options C and D are shown only when their text is non-empty, so a two-item question
		// displays just A and B.
		if(!CheckUtil.isEmpty(mQuestion.getItem3())) {
			cbC.setVisibility(View.VISIBLE);
			cbC.setText(mQuestion.getItem3());
		}
		if(!CheckUtil.isEmpty(mQuestion.getItem4())) {
			cbD.setVisibility(View.VISIBLE);
			cbD.setText(mQuestion.getItem4());
		}
		
		if(activity.mType == Constants.SUBJECT_TYPE_ORDER) {
			// Already answered is right plus wrong, e.g. 7 right and 3 wrong shows 10.
			int alreadyCount = activity.mRightCount + activity.mWrongCount;
			tvAlready.setText(getString(R.string.already_choice, alreadyCount));
		}
		
		tvExplains.setText(getString(R.string.question_explains, mQuestion.getExplains()));
	}
	
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// The listener fires for every check and uncheck. For multi-choice, picks wait for the
			// submit button, and only when the question is already marked answered does a change
			// queue one evaluation 100 ms later.
			if(mQuestion.getAnswer() > AnswerEnum.D.getValue()) {
				if(!isReset && mQuestion.isChoice) {
					isReset = true;
					mHandler.sendEmptyMessageDelayed(1, 100);
				}
			} else {
				// For single choice the first pick disables all four boxes, so the user cannot
				// make a second one.
				switch (compoundButton.getId()) {
					case R.id.a_cb:
						singleChoice(compoundButton, AnswerEnum.A.getValue());
						break;
					case R.id.b_cb:
						singleChoice(compoundButton, AnswerEnum.B.getValue());
						break;
					case R.id.c_cb:
						singleChoice(compoundButton, AnswerEnum.C.getValue());
						break;
					case R.id.d_cb:
						singleChoice(compoundButton, AnswerEnum.D.getValue());
						break;
				}
			}
		}
	};
	
	// 0: move on to the next question, 1: evaluate the multiple choice
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					activity.nextQuestion();
					break;
				case 1:
					multiChoice();
					break;
			}
		}
	};
	
	/**
	 * Runs at the start of every evaluation: it locks all boxes, hides the submit button and the
	 * answered count, and reveals the explanation.
	 */
	private void disableCheckbox() {
		cbA.setEnabled(false);
		cbB.setEnabled(false);
		cbC.setEnabled(false);
		cbD.setEnabled(false);
		btnSubmit.setVisibility(View.GONE);
		tvAlready.setVisibility(View.GONE);
		tvExplains.setVisibility(View.VISIBLE);
	}
	
	private void singleChoice(CompoundButton cb, int choice) {
		disableCheckbox();
		
		// A correct pick gets only the right mark. A wrong pick gets the wrong mark, and the box
		// matching the answer value (1 for A through 4 for D) gets the right mark.
		if(choice == mQuestion.getAnswer()) {
			cb.setButtonDrawable(R.mipmap.test_right_l);
		} else {
			cb.setButtonDrawable(R.mipmap.test_wrong_l);
			
			switch (mQuestion.getAnswer()) {
				case 1:
					cbA.setButtonDrawable(R.mipmap.test_right_l);
					break;
				case 2:
					cbB.setButtonDrawable(R.mipmap.test_right_l);
					break;
				case 3:
					cbC.setButtonDrawable(R.mipmap.test_right_l);
					break;
				case 4:
					cbD.setButtonDrawable(R.mipmap.test_right_l);
					break;
			}
		}
		
		// The isChoice guard makes counting and persistence run at most once per question object.
		if(!mQuestion.isChoice) {
			saveChoice(choice);
		}
	}
	
	private void multiChoice() {
		disableCheckbox();
		
		// answerKey is the answer turned into a key by AnswerEnum, and each isX flag is true when
		// all bits of that option's key are present in it.
		int answerKey = AnswerEnum.getKey(mQuestion.getAnswer());
		
		boolean isA = (AnswerEnum.A.getKey() & answerKey) == AnswerEnum.A.getKey();
		boolean isB = (AnswerEnum.B.getKey() & answerKey) == AnswerEnum.B.getKey();
		boolean isC = (AnswerEnum.C.getKey() & answerKey) == AnswerEnum.C.getKey();
		boolean isD = (AnswerEnum.D.getKey() & answerKey) == AnswerEnum.D.getKey();
		
		// choiceKey adds the key of each ticked box, and AnswerEnum.getValue turns the total back
		// into a value comparable with getAnswer. Ticked boxes get right or wrong marks, while
		// unticked boxes that belong to the answer get their letter's own drawable.
		int choiceKey = 0;
		if(cbA.isChecked()) {
			choiceKey += AnswerEnum.A.getKey();
			cbA.setButtonDrawable(isA ? R.mipmap.test_right_l : R.mipmap.test_wrong_l);
		} else if(isA) {
			cbA.setButtonDrawable(R.mipmap.test_a_r);
		}
		
		if(cbB.isChecked()) {
			choiceKey += AnswerEnum.B.getKey();
			cbB.setButtonDrawable(isB ? R.mipmap.test_right_l : R.mipmap.test_wrong_l);
		} else if(isB) {
			cbB.setButtonDrawable(R.mipmap.test_b_r);
		}
		
		if(cbC.isChecked()) {
			choiceKey += AnswerEnum.C.getKey();
			cbC.setButtonDrawable(isC ? R.mipmap.test_right_l : R.mipmap.test_wrong_l);
		} else if(isC) {
			cbC.setButtonDrawable(R.mipmap.test_c_r);
		}
		
		if(cbD.isChecked()) {
			choiceKey += AnswerEnum.D.getKey();
			cbD.setButtonDrawable(isD ? R.mipmap.test_right_l : R.mipmap.test_wrong_l);
		} else if(isD) {
			cbD.setButtonDrawable(R.mipmap.test_d_r);
		}
		
		if(!mQuestion.isChoice) {
			int choice = AnswerEnum.getValue(choiceKey);
			saveChoice(choice);
		}
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A multi-choice answer needs at least two ticks; with fewer, a toast asks for more
			// and nothing is evaluated.
			int checkCount = 0;
			if(cbA.isChecked()) checkCount++;
			if(cbB.isChecked()) checkCount++;
			if(cbC.isChecked()) checkCount++;
			if(cbD.isChecked()) checkCount++;
			
			if(checkCount < 2) {
				Toast.makeText(getActivity(), R.string.please_two_choice, Toast.LENGTH_SHORT).show();
			} else {
				multiChoice();
			}
		}
	};
	
	private void saveChoice(int choice) {
		// The question is marked answered first, so repeat calls from the listeners stop at their
		// isChoice checks.
		mQuestion.isChoice = true;
		
		// In order mode a stored earlier pick (getChoice above 0) moves the counts instead of
		// adding to them. With answer 1, a stored 2 then a new 1 gives right+1 and wrong-1, and a
		// stored 1 then a new 3 gives right-1 and wrong+1. Repeating the same rightness changes
		// nothing, and only a right answer advances.
		if(activity.mType == Constants.SUBJECT_TYPE_ORDER) {
			if(choice == mQuestion.getAnswer()) {
				mHandler.sendEmptyMessageDelayed(0, NEXT_DELAYED);
				
				if(mQuestion.getChoice() > 0) {
					if(mQuestion.getChoice() != choice) {
						activity.mRightCount++;
						activity.mWrongCount--;
					}
				} else {
					activity.mRightCount++;
				}
			} else {
				if(mQuestion.getChoice() > 0) {
					if(mQuestion.getChoice() == mQuestion.getAnswer()) {
						activity.mRightCount--;
						activity.mWrongCount++;
					}
				} else {
					activity.mWrongCount++;
				}
			}
			// The database write happens only when the pick differs from the stored one.
			if(mQuestion.getChoice() != choice) {
				mQuestion.setChoice(choice);
				JktkDbHelper.saveQuestionChoice(getActivity(), mQuestion.getId(), choice);
			}
		} else if(activity.mType == Constants.SUBJECT_TYPE_WRONG) {
			mQuestion.setChoice(choice);
			if(choice == mQuestion.getAnswer()) {
				activity.mRightCount++;
				mHandler.sendEmptyMessageDelayed(0, NEXT_DELAYED);
			} else {
				activity.mWrongCount++;
			}
		} else if(activity.mType == Constants.SUBJECT_TYPE_IMITATE) {
			mQuestion.setChoice(choice);
			if(choice == mQuestion.getAnswer()) {
				activity.mRightCount++;
			} else {
				activity.mWrongCount++;
			}
			mHandler.sendEmptyMessageDelayed(0, NEXT_DELAYED);
		}
		
		// Runs whatever the mode, including one that matches none of the three branches.
		activity.notifyDataSetChanged();
	}
	
}
