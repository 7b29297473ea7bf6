package cn.com.talrevex.application.boot.stream;

import cn.com.talrevex.application.boot.stream.annotation.StreamListener;
import cn.com.talrevex.application.boot.stream.annotation.StreamListenerScan;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in of the maker's framework, with Redis publish/subscribe as the message broker: once the
 * context is up, each {@link StreamListener} method of a bean whose class sits in the packages of a
 * {@link StreamListenerScan} is subscribed to the Redis channel named by its binding, and gets each
 * message's JSON body as its parameter. Messages are handed on one at a time, in the order they came.
 */
public class StreamListenerSubscriber implements SmartInitializingSingleton, ApplicationContextAware, DisposableBean {

    /**
     * Registers one subscriber for each {@link StreamListenerScan}.
     */
    public static class Registrar implements ImportBeanDefinitionRegistrar {
        @Override
        public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
            RootBeanDefinition definition = new RootBeanDefinition(StreamListenerSubscriber.class);
            definition.getConstructorArgumentValues().addGenericArgumentValue(
                    metadata.getAnnotationAttributes(StreamListenerScan.class.getName()).get("packages"));
            registry.registerBeanDefinition(StreamListenerSubscriber.class.getName() + "#" + metadata.getClassName(), definition);
        }
    }

    private final String[] packages;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final RedisMessageListenerContainer container = new RedisMessageListenerContainer();
    private ApplicationContext applicationContext;

    public StreamListenerSubscriber(String[] packages) {
        this.packages = packages;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        container.setConnectionFactory(applicationContext.getBean(RedisConnectionFactory.class));
        container.setTaskExecutor(new ConcurrentTaskExecutor(executor));
        for (String name : applicationContext.getBeanDefinitionNames()) {
            Class<?> type = applicationContext.getType(name);
            if (type == null) {
                continue;
            }
            Class<?> userClass = ClassUtils.getUserClass(type);
            if (!inPackages(userClass.getPackage().getName())) {
                continue;
            }
            ReflectionUtils.doWithMethods(userClass, method -> {
                StreamListener listener = AnnotationUtils.findAnnotation(method, StreamListener.class);
                if (listener == null) {
                    return;
                }
                Object bean = applicationContext.getBean(name);
                Class<?> parameterType = method.getParameterTypes()[0];
                container.addMessageListener((message, pattern) -> ReflectionUtils.invokeMethod(method, bean,
                        JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8), parameterType)),
                        new ChannelTopic(listener.value()));
            });
        }
        container.afterPropertiesSet();
        container.start();
    }

    private boolean inPackages(String packageName) {
        for (String scanned : packages) {
            if (packageName.equals(scanned) || packageName.startsWith(scanned + ".")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() throws Exception {
        container.destroy();
        executor.shutdown();
    }
}
