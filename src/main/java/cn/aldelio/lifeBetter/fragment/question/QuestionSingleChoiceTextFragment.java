/*
 * Shows a single-choice question that has only text. onCreateView fills the title and builds one
 * lettered row per entry in the Bundle's "choices" list. Each row's tap goes to onClick, which
 * highlights the row and reports its text with the current time to the Answer callback. lockClick
 * and releaseClick turn taps on the rows off and on.
 */
package cn.aldelio.lifeBetter.fragment.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionSingleChoiceTextFragment extends QuestionFragment implements View.OnClickListener {
    View mainView = null;
    /**
     * Clickable root of each choice row, in the order of the choices list.
     */
    ArrayList<View> choicesViewList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_question_single_choice_text, container, false);
        // Needs "question", "choices" and "questionID" in the arguments; a null Bundle or choices
        // list throws a NullPointerException here.
        Bundle bundle = getArguments();
        String question = bundle.getString("question");
        ArrayList<String> choices = bundle.getStringArrayList("choices");
        // Index-to-letter table: row 0 shows "A" and row 9 shows "J"; rows past the tenth get
        // null.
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
            LinearLayout answerView = (LinearLayout) choiceLayoutInflater.inflate(R.layout.cell_question_choice_answer, null);
            TextView choiceTextView = (TextView) answerView.findViewById(R.id.answer_choice);
            choiceTextView.setText(choiceMap.get(i));
            TextView textView = (TextView) answerView.findViewById(R.id.answer_text);
            textView.setText(choices.get(i));
            View rootView = answerView.findViewById(R.id.answer);
            rootView.setOnClickListener(this);
            // Stores the same view that got the click listener, so locking a row also stops its
            // taps reaching onClick.
            choicesViewList.add(answerView.findViewById(R.id.answer));
            answerLayout.addView(answerView);
        }
        // init question id
        questionID = bundle.getString("questionID");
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
        // The background change persists; earlier highlighted rows are not cleared.
        view.setBackgroundResource(R.drawable.common_bg_pink_border_shadow);
        TextView answerTextView = (TextView) view.findViewById(R.id.answer_text);
        // For a row showing "A" with text "Paris", "Paris" is sent, not "A".
        String ans = answerTextView.getText().toString();
        if (answer != null) {
            answer.makeAnswer(ans, System.currentTimeMillis());
        }
    }
}
