package cn.com.talrevex.boot.netflix.feign;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in of the maker's framework: marks an interface as an HTTP client of a service. The
 * service name is taken from the interface, or else from its package.
 */
@Target({ElementType.TYPE, ElementType.PACKAGE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AdvancedFeignClient {

    /**
     * Service name; its base URL is the setting {@code <name>.url}.
     */
    String value() default "";
}
