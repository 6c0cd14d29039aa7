/*
 * Callback shape for ExecuteTask results; ExecuteTask does not use its return value.
 */
package com.zaldarex.beblue.interfaces;

/**
 * Recebe, na thread principal, o resultado de uma tarefa executada pelo ExecuteTask.
 */
public interface DelegateTask {
    Object retornoTask(Object object);
}
