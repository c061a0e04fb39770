package org.rennenix.mixun.task;

/**
 * 抽象Task
 *
 */
public interface TaskHandle {

}
