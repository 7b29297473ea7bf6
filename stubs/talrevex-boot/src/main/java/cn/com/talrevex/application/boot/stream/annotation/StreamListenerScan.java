package cn.com.talrevex.application.boot.stream.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in of the maker's framework: the packages whose beans' {@link StreamListener} methods are
 * subscribed.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StreamListenerScan {

    String[] packages() default {};
}
