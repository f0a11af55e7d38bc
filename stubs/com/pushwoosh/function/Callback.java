// Stand-in for the Pushwoosh SDK's Callback (com.pushwoosh.function): hears the result of an
// SDK call.
package com.pushwoosh.function;

import android.support.annotation.NonNull;

import com.pushwoosh.exception.PushwooshException;

public interface Callback<T, E extends PushwooshException> {
    void process(@NonNull Result<T, E> result);
}
