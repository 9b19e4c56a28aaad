package com.valnezo.store.json;

import com.valnezo.api.BaseJsonConstructor;
import com.valnezo.store.data.entity.Profile;

import org.json.JSONObject;

/**
 * {@link Profile}的json解析器
 */
public class ProfileParser extends BaseJsonConstructor {

    /**
     * 解析json{@link JSONObject}对象，并构建{@link Profile}对象
     * @param profile_object json对象，提供给解析器的数据源的json表示形式
     * @param key 键
     * @return 解析后的对象
     */
    public Profile parseProfile(JSONObject profile_object, String key) {
        // Never returns null. A missing key or non-object value still builds a Profile, with null
        // passed to its constructor.
        return new Profile(profile_object.optJSONObject(key));
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseProfile(jsonobj, key);
    }

}
