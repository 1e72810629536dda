/*
 * Base for the single-choice question screens that keeps the question ID and answer callback and
 * fires onShow on each start, but only once a callback has been set. Subclasses supply callback
 * wiring and click locking.
 */
package cn.aldelio.lifeBetter.fragment.question;

import cn.aldelio.lifeBetter.fragment.BaseFragment;

/**
 * 普通问题 Fragment
 */
public abstract class QuestionFragment extends BaseFragment {

    public static final int QUESTION_TYPE_SINGLE_CHOICE_TEXT = 1;
    public static final int QUESTION_TYPE_SINGLE_CHOICE_MUSIC = 2;
    public static final int QUESTION_TYPE_SINGLE_CHOICE_PIC = 3;

    public String questionID;
    Answer answer;

    @Override
    public void onStart() {
        super.onStart();
        if (answer != null) {
            answer.onShow();
        }
    }

    /**
     * Hook with no effect here; the music screen overrides it to start its clip.
     */
    public void answerStart() {

    }

    public abstract void setAnswerResponse(Answer answer);

    public abstract void lockClick();

    public abstract void releaseClick();

}
