package cn.com.talrevex.permission.client.common.resource.resolver;

import java.util.Set;

/**
 * 资源索引解析器
 */
public interface ResourceIndexResolver {

    /**
     * 支持的资源类型
     */
    String supportType();


    /**
     * 执行解析操作，返回授权id集合
     *
     * @param resourceContext 资源索引
     */
    Set<String> doResolver(String resourceContext);
}
