package app.tasks.impl;

/**
 * Common base of the task implementations; a task completes once with a result or an exception.
 */
abstract class BaseTask<TResult> {
}
