/*
 * Shows a single-choice question with an audio clip. onCreateView builds lettered choice rows from
 * the argument Bundle, creates a MediaPlayer for the "resource" URI and wires the play and pause
 * buttons. Tapping a choice highlights it, pauses the clip and passes the row's text and the tap
 * time to the Answer callback. Every path that starts or stops playback also switches the
 * play/pause buttons and the spinning background together, so they match the player's state. The
 * player is released in onDestroy.
 */
package cn.aldelio.lifeBetter.fragment.question;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;

import com.torderia.utils.AnimationTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionSingleChoiceMusicFragment extends QuestionFragment implements View.OnClickListener {

    View mainView = null;
    private MediaPlayer mediaPlayer;
    /**
     * Clickable root of each choice row, in the order of the choices list; lockClick and
     * releaseClick toggle exactly these views.
     */
    ArrayList<View> choicesViewList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_question_single_choice_music, container, false);
        // The Bundle must hold "question", "choices", "questionID" and "resource"; a null Bundle
        // or a null choices list throws a NullPointerException in this method.
        Bundle bundle = getArguments();
        String question = bundle.getString("question");
        ArrayList<String> choices = bundle.getStringArrayList("choices");
        // Maps row index to the letter shown beside the row, so index 2 shows "C"; only indices 0
        // to 9 are mapped, and get returns null for an eleventh choice or later.
        Map<Integer, String> choiceMap = new HashMap<Integer, String>();
        choiceMap.put(0, "A");
        choiceMap.put(1, "B");
        choiceMap.put(2, "C");
        choiceMap.put(3, "D");
        choiceMap.put(4, "E");
        choiceMap.put(5, "F");
        choiceMap.put(6, "G");
        choiceMap.put(7, "H");
        choiceMap.put(8, "I");
        choiceMap.put(9, "J");
        // init view
        LinearLayout answerLayout = (LinearLayout) mainView.findViewById(R.id.answer_layout);
        TextView questionTextView = (TextView) mainView.findViewById(R.id.question_title);
        questionTextView.setText(question);
        LayoutInflater choiceLayoutInflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < choices.size(); i++) {
            // Inflating with a null parent drops the layout_ attributes on the cell's root;
            // addView then gives the row default layout params.
            LinearLayout answerView = (LinearLayout) choiceLayoutInflater.inflate(R.layout.cell_question_choice_answer, null);
            TextView choiceTextView = (TextView) answerView.findViewById(R.id.answer_choice);
            choiceTextView.setText(choiceMap.get(i));
            TextView textView = (TextView) answerView.findViewById(R.id.answer_text);
            textView.setText(choices.get(i));
            View rootView = answerView.findViewById(R.id.answer);
            rootView.setOnClickListener(this);
            // This is the same view as rootView, the one this fragment listens on, so onClick
            // receives it and can find answer_text inside it.
            choicesViewList.add(answerView.findViewById(R.id.answer));
            answerLayout.addView(answerView);
        }
        // init question id
        questionID = bundle.getString("questionID");
        // init audio
        String resource = bundle.getString("resource");
        // MediaPlayer.create also prepares the player, so start() can be called directly from the
        // play button or answerStart. It gives null for a clip it cannot open; the question is
        // then shown without sound.
        mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(resource));
        // When the clip finishes, the controls go back to the stopped state: spin halted, play
        // shown, pause hidden.
        if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                AnimationTools.stopRotate(mainView.findViewById(R.id.iv_question_music_bg));
                mainView.findViewById(R.id.iv_question_music_play).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.iv_question_music_pause).setVisibility(View.GONE);
            }
        });
        // start() after a pause resumes from the paused position rather than from the beginning.
        mainView.findViewById(R.id.iv_question_music_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    AnimationTools.rotate(mainView.findViewById(R.id.iv_question_music_bg));
                    mainView.findViewById(R.id.iv_question_music_play).setVisibility(View.GONE);
                    mainView.findViewById(R.id.iv_question_music_pause).setVisibility(View.VISIBLE);
                }
            }
        });
        mainView.findViewById(R.id.iv_question_music_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    AnimationTools.stopRotate(mainView.findViewById(R.id.iv_question_music_bg));
                    mainView.findViewById(R.id.iv_question_music_play).setVisibility(View.VISIBLE);
                    mainView.findViewById(R.id.iv_question_music_pause).setVisibility(View.GONE);

                }
            }
        });
        return mainView;
    }

    @Override
    public void setAnswerResponse(Answer answer) {
        this.answer = answer;
    }

    @Override
    public void lockClick() {
        for (int i = 0; i < choicesViewList.size(); i++) {
            choicesViewList.get(i).setClickable(false);
        }
    }

    @Override
    public void releaseClick() {
        for (int i = 0; i < choicesViewList.size(); i++) {
            choicesViewList.get(i).setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The highlight is only added; nothing here resets rows tapped earlier.
        view.setBackgroundResource(R.drawable.common_bg_pink_border_shadow);
        TextView answerTextView = (TextView) view.findViewById(R.id.answer_text);
        // The reported answer is the choice text, not its letter: for a row showing "B" with text
        // "Piano", "Piano" is sent.
        String ans = answerTextView.getText().toString();
        // With no callback set, a tap only highlights the row and playback keeps running.
        if (answer != null) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                AnimationTools.stopRotate(mainView.findViewById(R.id.iv_question_music_bg));
                mainView.findViewById(R.id.iv_question_music_play).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.iv_question_music_pause).setVisibility(View.GONE);
            }
            // Wall-clock milliseconds at the moment of the tap.
            answer.makeAnswer(ans, System.currentTimeMillis());
        }
    }

    @Override
    public void answerStart() {
        super.answerStart();
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            AnimationTools.rotate(mainView.findViewById(R.id.iv_question_music_bg));
            mainView.findViewById(R.id.iv_question_music_play).setVisibility(View.GONE);
            mainView.findViewById(R.id.iv_question_music_pause).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the fragment is destroyed.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            AnimationTools.stopRotate(mainView.findViewById(R.id.iv_question_music_bg));
            mainView.findViewById(R.id.iv_question_music_play).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.iv_question_music_pause).setVisibility(View.GONE);
        }
    }
}
