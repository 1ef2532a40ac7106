package com.drarenor.app.module.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives static code the beans of the running Spring context, which hands itself in.
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {

  /**
   * Static and replaced by each context that picks up this class, so the latest one started wins.
   * Null until then.
   */
  private static ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext context) {
    applicationContext = context;
  }

  @SuppressWarnings("unchecked")
  public static <T> T getBean(String name) {
    return (T) applicationContext.getBean(name);
  }
}
