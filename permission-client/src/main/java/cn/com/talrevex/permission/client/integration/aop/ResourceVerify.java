package cn.com.talrevex.permission.client.integration.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限验证Bean注解
 *
 * resourceIndex与resourceIndexEL两个属性需要配置其一
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ResourceVerify {

    /**
     * 权限分片Key
     */
    String sheetKey() default "";

    /**
     * 指定权限树索引,配置后优先于EL表达式作为判断条件
     */
    String resourceIndex() default "";

    /**
     * 以EL表达式确定当前需要验证的权限树索引
     */
    String resourceIndexEL() default "";

    /**
     * 错误信息
     */
    String message() default "无权访问";
}
