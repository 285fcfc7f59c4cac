package com.pelratia.hsimagecut.multiplecut;

import java.util.concurrent.ExecutionException;

/**
 * Interface of cancelable thread
 * @param <T> The return type of the thread
 */
public interface Cancelable<T> {

	/**
	 * Request cancel task
	 * @return - whether task is canceled
	 */
	boolean requestCancel();
	
	/**
	 * Wait for task end
	 * @throws InterruptedException interupted exception
	 */
	void await() throws InterruptedException;
	
	/**
	 * Get the result of the task
	 * @return result of the task
	 * @throws InterruptedException interupted exception
	 * @throws ExecutionException task quit exception
	 */
	T get() throws InterruptedException, ExecutionException;
}
