package cn.com.talrevex.application.boot.stream.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in of the maker's framework: the method receives each message of the named binding,
 * its JSON body turned into the method's one parameter.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StreamListener {

    /**
     * Binding name.
     */
    String value();
}
