/*
 * Fixed-capacity pool that works as a stack: acquire pops the most recently released instance, or
 * returns null when the pool is empty.
 */
package com.ss.android.comment;

public final class Pools {
	public interface Pool<T> {
		T acquire();
		boolean release(T instance);
	}

	public static class SimplePool<T> implements Pool<T> {
		private final Object[] items;
		private int size;

		public SimplePool(int maxPoolSize) {
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException("The max pool size must be > 0");
			}
			items = new Object[maxPoolSize];
		}

		@Override
		public T acquire() {
			if (size > 0) {
				final int index = size - 1;
				T instance = (T) items[index];
				// Clears the slot so the pool stops referencing an instance it has handed out.
				items[index] = null;
				size--;
				return instance;
			}
			return null;
		}

		/**
		 * Throws IllegalStateException if this same instance (checked by identity, with a linear
		 * scan) is already pooled. When full, it returns false and does not keep the instance; for
		 * example, a capacity-2 pool holding two items rejects a third.
		 */
		@Override
		public boolean release(T instance) {
			if (isInPool(instance)) {
				throw new IllegalStateException("Already in the pool!");
			}
			if (size < items.length) {
				items[size] = instance;
				size++;
				return true;
			}
			return false;
		}

		private boolean isInPool(T instance) {
			for (int i = 0; i < size; i++) {
				if (items[i] == instance) {
					return true;
				}
			}
			return false;
		}
	}
}
