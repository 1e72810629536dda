/*
 * Work that TaskUtil.loadingTask runs on its own new thread.
 */
package cn.aldelio.lifeBetter.utils.task;

/**
 * 后台任务
 */
public interface TaskDelegator {
    void processTask();
}
