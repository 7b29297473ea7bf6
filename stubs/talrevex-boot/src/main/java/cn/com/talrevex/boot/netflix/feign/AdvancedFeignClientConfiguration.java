package cn.com.talrevex.boot.netflix.feign;

import cn.com.talrevex.boot.exception.BizException;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Stand-in of the maker's framework: every interface under {@code cn.com.talrevex} annotated with
 * {@link AdvancedFeignClient} becomes a bean that POSTs each call to
 * {@code <service>.url/<interface simple name>/<method>} with the arguments as a JSON array.
 */
@Configuration
@Import(AdvancedFeignClientConfiguration.Registrar.class)
public class AdvancedFeignClientConfiguration {

    static class Registrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {

        private Environment environment;

        @Override
        public void setEnvironment(Environment environment) {
            this.environment = environment;
        }

        @Override
        public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
                @Override
                protected boolean isCandidateComponent(AnnotatedBeanDefinition definition) {
                    return definition.getMetadata().isInterface();
                }
            };
            scanner.addIncludeFilter(new AnnotationTypeFilter(AdvancedFeignClient.class));
            HttpClient client = HttpClient.newHttpClient();
            for (BeanDefinition candidate : scanner.findCandidateComponents("cn.com.talrevex")) {
                Class<?> type = ClassUtils.resolveClassName(candidate.getBeanClassName(), null);
                registry.registerBeanDefinition(type.getName(), new RootBeanDefinition((Class<Object>) type,
                        () -> Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                                new Handler(type, serviceName(type), client, environment))));
            }
        }

        private static String serviceName(Class<?> type) {
            String name = type.getAnnotation(AdvancedFeignClient.class).value();
            AdvancedFeignClient onPackage = type.getPackage().getAnnotation(AdvancedFeignClient.class);
            return name.isEmpty() && onPackage != null ? onPackage.value() : name;
        }
    }

    static class Handler implements InvocationHandler {

        private final Class<?> type;
        private final String service;
        private final HttpClient client;
        private final Environment environment;

        Handler(Class<?> type, String service, HttpClient client, Environment environment) {
            this.type = type;
            this.service = service;
            this.client = client;
            this.environment = environment;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getName() + "@" + service;
                }
            }
            String url = environment.getRequiredProperty(service + ".url") + "/" + type.getSimpleName() + "/" + method.getName();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(args == null ? new Object[0] : args)))
                    .build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                for (Class<?> declared : method.getExceptionTypes()) {
                    if (declared.isAssignableFrom(BizException.class)) {
                        throw new BizException(response.body());
                    }
                }
                throw new IllegalStateException(service + " answered " + response.statusCode() + ": " + response.body());
            }
            return method.getReturnType() == void.class ? null : JSON.parseObject(response.body(), method.getGenericReturnType());
        }
    }
}
