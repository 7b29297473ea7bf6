/*
 * Guards every method annotated with @ResourceVerify. It takes the current user id from
 * UserInfoBridge, works out the resource index from the annotation, and asks PermissionClient
 * whether the user holds that resource in the annotation's sheet before letting the call proceed.
 * The index is the literal resourceIndex or, when that is blank, a SpEL expression evaluated over
 * the method's arguments by parameter name, with bean references resolved from the
 * ApplicationContext. Failures raise PermissionSystemException, mostly with the annotation's
 * message.
 */
package cn.com.talrevex.permission.client.integration.aop;

import cn.com.talrevex.permission.client.PermissionClient;
import cn.com.talrevex.permission.client.exception.PermissionSystemException;
import cn.com.talrevex.permission.client.integration.user.UserInfoBridge;

import java.lang.reflect.Method;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

@Aspect
public class PermissionClientAspect {

    @Resource
    private UserInfoBridge userInfoBridge;

    @Resource
    private PermissionClient permissionClient;

    @Resource
    private ApplicationContext applicationContext;

    private ExpressionParser parser = new SpelExpressionParser();

    private LocalVariableTableParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();

    @Around("@annotation(ResourceVerify)")
    public Object requireAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Long userId = userInfoBridge.getCurrentUserId();
        if (Objects.isNull(userId)) {
            throw new PermissionSystemException("无法获取用户id,请确认当前线程是否为用户线程,或者确认用户id是否注入UserInfoBridge");
        }
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        ResourceVerify resourceVerify = AnnotationUtils.findAnnotation(method, ResourceVerify.class);
        String sheetKey = resourceVerify.sheetKey();
        if (StringUtils.isBlank(sheetKey)) {
            throw new PermissionSystemException("请指定权限所在分片的Key(sheetKey)");
        }

        String resourceIndex = findResourceIndex(pjp, method, resourceVerify);
        // With neither an index nor an expression there is nothing to check, so the call proceeds;
        // an expression that yields blank or null is treated as a denial.
        if (StringUtils.isBlank(resourceIndex)) {
            if (StringUtils.isNotBlank(resourceVerify.resourceIndexEL())) {
                throw new PermissionSystemException(resourceVerify.message());
            }
            return pjp.proceed();
        }

        Boolean hasPermission = permissionClient.hasResource(sheetKey, userId, resourceIndex);
        if (!hasPermission) {
            throw new PermissionSystemException(resourceVerify.message());
        }
        return pjp.proceed();
    }

    private String findResourceIndex(ProceedingJoinPoint pjp, Method method, ResourceVerify resourceVerify) {
        String resourceIndex = resourceVerify.resourceIndex();
        if (StringUtils.isNotBlank(resourceIndex)) {
            return resourceIndex;
        }
        String resourceIndexEL = resourceVerify.resourceIndexEL();
        if (StringUtils.isBlank(resourceIndexEL)) {
            return "";
        }
        Object[] arguments = pjp.getArgs();
        // Names come from the class's local-variable debug table, and arguments are bound by
        // position, so names and arguments must line up one to one.
        String[] paramNames = discoverer.getParameterNames(method);

        Expression expression = parser.parseExpression(resourceIndexEL);

        // Setting up the evaluation context: method arguments as variables
        StandardEvaluationContext context = new StandardEvaluationContext();
        // Example: for find(Long orgId) called with 7, #orgId in the expression yields 7, and
        // 'org:' + #orgId gives org:7.
        for (int i = 0; i < arguments.length; i++) {
            context.setVariable(paramNames[i], arguments[i]);
        }
        // Lets the expression reference beans as @name, such as @svc.index(#orgId).
        context.setBeanResolver(new BeanFactoryResolver(applicationContext));
        return expression.getValue(context, String.class);
    }
}
