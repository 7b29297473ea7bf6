package cn.com.talrevex.application.boot.stream.annotation;

import cn.com.talrevex.application.boot.stream.StreamListenerSubscriber;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Stand-in of the maker's framework: the packages whose beans' {@link StreamListener} methods are
 * subscribed to their bindings' Redis channels.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(StreamListenerSubscriber.Registrar.class)
public @interface StreamListenerScan {

    String[] packages() default {};
}
