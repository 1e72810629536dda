/*
 * Creates a new fragment for a bottom-navigation view id or for a question type, and returns null
 * for any value it does not match.
 */
package cn.aldelio.lifeBetter.fragment;

import android.app.Fragment;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.fragment.question.QuestionFragment;
import cn.aldelio.lifeBetter.fragment.question.QuestionSingleChoiceMusicFragment;
import cn.aldelio.lifeBetter.fragment.question.QuestionSingleChoicePicFragment;
import cn.aldelio.lifeBetter.fragment.question.QuestionSingleChoiceTextFragment;

public class FragmentFactory {

    /**
     * The index is a view id (R.id.main, competition, wallet or personal). Each call returns a
     * fresh instance, and any other id returns null.
     */
    public static Fragment getInstanceByIndex(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case R.id.main:
                fragment = new MainFragment();
                break;
            case R.id.competition:
                fragment = new CompetitionFragment();
                break;
            case R.id.wallet:
                fragment = new WalletFragment();
                break;
            case R.id.personal:
                fragment = new PersonalFragment();
                break;
        }
        return fragment;
    }

    /**
     * Uses the QuestionFragment type constants and picks the text, music or picture single-choice
     * fragment. An unknown type returns null, so callers must check for it.
     */
    public static QuestionFragment getQuestionFragmentByType(int type) {
        QuestionFragment questionFragment = null;
        switch (type) {
            case QuestionFragment.QUESTION_TYPE_SINGLE_CHOICE_TEXT:
                questionFragment = new QuestionSingleChoiceTextFragment();
                break;
            case QuestionFragment.QUESTION_TYPE_SINGLE_CHOICE_MUSIC:
                questionFragment = new QuestionSingleChoiceMusicFragment();
                break;
            case QuestionFragment.QUESTION_TYPE_SINGLE_CHOICE_PIC:
                questionFragment = new QuestionSingleChoicePicFragment();
                break;
        }
        return questionFragment;
    }

}
