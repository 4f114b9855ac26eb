/*
 * Supplies BaseExceptionConverter objects, which need no dependencies. create() returns one shared
 * factory held in a lazily loaded holder class, while get() and newInstance() build a new
 * converter on each call.
 */
package at.renvevik.data.error.core;

import dagger.internal.Factory;

public final class BaseExceptionConverter_Factory implements Factory<BaseExceptionConverter> {
  @Override
  public BaseExceptionConverter get() {
    return newInstance();
  }

  public static BaseExceptionConverter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BaseExceptionConverter newInstance() {
    return new BaseExceptionConverter();
  }

  private static final class InstanceHolder {
    private static final BaseExceptionConverter_Factory INSTANCE = new BaseExceptionConverter_Factory();
  }
}
