/*
 * Reads authorization ids from a JSON object whose "keys" field holds a comma-separated string,
 * reporting "json" as its type. Blank input, a missing "keys" field or a blank "keys" value each
 * give an immutable empty set.
 */
package cn.com.talrevex.permission.client.common.resource.resolver;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * json格式的资源索引值
 */
public class JsonResourceIndexResolver implements ResourceIndexResolver {

    private Splitter splitter = Splitter.on(",").omitEmptyStrings().trimResults();


    @Override
    public String supportType() {
        return "json";
    }

    @Override
    public Set<String> doResolver(String resourceContext) {
        if (StringUtils.isBlank(resourceContext)) {
            return Collections.emptySet();
        }
        // The input must parse as a JSON object; a string that is not one makes the fastjson parse
        // fail here.
        JSONObject json = JSONObject.parseObject(resourceContext);
        if (!json.containsKey("keys")) {
            return Collections.emptySet();
        }

        String keys = json.getString("keys");
        if (StringUtils.isBlank(keys)) {
            return Collections.emptySet();
        }
        // The same trimming, empty-dropping splitter as the comma resolver is used, so {"keys":"1,
        // 2,,2"} gives {"1", "2"}.
        return Sets.newHashSet(splitter.split(keys));
    }
}
