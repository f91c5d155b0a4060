package com.pelsarel.optimuscloud.utils;

import org.springframework.retry.RetryCallback;
import org.springframework.retry.support.RetryTemplate;

public class RetryEngine {

  private Class<? extends Throwable> retryOn;
  private RetryTemplate retryTemplate;

  /**
   * Three attempts, one second apart, retried only on the given type.
   */
  public RetryEngine(Class<? extends Throwable> retryOn) {
    this.retryOn = retryOn;
    this.retryTemplate =
        RetryTemplate.builder().maxAttempts(3).fixedBackoff(1000).retryOn(retryOn).build();
  }

  /**
   * Returns what the callback returns, and rethrows what it throws as is, except a checked
   * exception of the retried type that outlived its attempts: then null is returned.
   */
  public Object execute(RetryCallback<Object, RuntimeException> retryCallback) {
    try {
      return retryTemplate.execute(retryCallback);
    } catch (Exception e) {
      if (retryOn.isInstance(e) && !(e instanceof RuntimeException)) {
        return null;
      }
      throw e;
    }
  }
}
