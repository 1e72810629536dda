/*
 * Callback through which a question screen reports the chosen answer and its display.
 */
package cn.aldelio.lifeBetter.fragment.question;

/**
 * 答案回调接口
 */
public interface Answer {
    void makeAnswer(String answer,long time);

    void onShow();
}
