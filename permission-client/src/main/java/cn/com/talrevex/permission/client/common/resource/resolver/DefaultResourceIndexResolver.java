/*
 * Turns a comma-separated string of authorization ids into a set, reporting "default" as the
 * resource type it handles.
 */
package cn.com.talrevex.permission.client.common.resource.resolver;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 支持传统的逗号分割方式获取授权id集合
 */
public class DefaultResourceIndexResolver implements ResourceIndexResolver {

    private Splitter splitter = Splitter.on(",").omitEmptyStrings().trimResults();


    @Override
    public String supportType() {
        return "default";
    }

    @Override
    public Set<String> doResolver(String resourceContext) {
        if (StringUtils.isBlank(resourceContext)) {
            return Collections.emptySet();
        }
        // The splitter trims each piece and drops empty ones, and the set removes repeats, so "a,
        // b,,a" gives {a, b}. A blank input gives an immutable empty set, so callers must not add
        // to the result then.
        return Sets.newHashSet(splitter.split(resourceContext));
    }
}
