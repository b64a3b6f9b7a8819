// Stand-in for Google Play services' Task (a sign-in service's library, not rebuilt): a task
// that is already complete, with a result or a failure.
package com.google.android.gms.tasks;

public final class Task<T>
{
	private final T result;
	private final Exception failure;

	private Task(T result, Exception failure)
	{
		this.result = result;
		this.failure = failure;
	}

	public static <T> Task<T> succeeded(T result)
	{
		return new Task<>(result, null);
	}

	public static <T> Task<T> failed(Exception failure)
	{
		return new Task<>(null, failure);
	}

	/** Returns the result, or throws the failure when it is of the given type. */
	public <X extends Throwable> T getResult(Class<X> failureType) throws X
	{
		if (failure == null)
		{
			return result;
		}
		if (failureType.isInstance(failure))
		{
			throw failureType.cast(failure);
		}
		throw new IllegalStateException(failure);
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener)
	{
		listener.onComplete(this);
		return this;
	}
}
