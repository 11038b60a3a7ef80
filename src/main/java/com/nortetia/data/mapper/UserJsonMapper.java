/*
 * Parses the data.profile object of a user response into either a data-layer User or a domain
 * UserEntity. Both methods read the same keys and translate group_name "user3" to SUBSCRIBER and
 * "user4" to OBSERVER, leaving any other name without a group. A missing or mistyped required key
 * becomes ResponseServerException with a fixed message.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.User;
import com.nortetia.data.exception.ResponseServerException;
import com.nortetia.domain.entities.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonMapper extends JsonMapper {

    public UserJsonMapper() {

    }

    /**
     * The response goes through the inherited CheckJsonResponseString before the try, so anything
     * that call throws is not converted into ResponseServerException.
     */
    public User transformUser(String userJsonResponse) throws Exception {
        JSONObject userJsonObject = CheckJsonResponseString(userJsonResponse);
        try {
            User user = new User();
            userJsonObject = userJsonObject.getJSONObject("data");
            userJsonObject = userJsonObject.getJSONObject("profile");
            user.setId(userJsonObject.getInt("id"));
            user.setEmail(userJsonObject.getString("email"));
            if(userJsonObject.getString("group_name").equals("user3"))
                user.setGroup(User.Group.SUBSCRIBER);
            else if(userJsonObject.getString("group_name").equals("user4"))
                user.setGroup(User.Group.OBSERVER);

            user.setName(userJsonObject.getString("name"));
            user.setUsername(userJsonObject.getString("username"));
            // pay_balance must be readable as a double, or the whole parse fails and no user is
            // returned.
            user.setBalance(userJsonObject.getDouble("pay_balance"));
            return user;
        } catch (JSONException e) {
            throw new ResponseServerException("Получен не корректный ответ от сервера");
        }

    }

    public static UserEntity jsonStringUserToUserEntity(String userJsonResponse) throws Exception {
        JSONObject userJsonObject = CheckJsonResponseString(userJsonResponse);
        try {
            UserEntity user = new UserEntity();
            userJsonObject = userJsonObject.getJSONObject("data");
            userJsonObject = userJsonObject.getJSONObject("profile");
            // The profile's id key is not read here, so every UserEntity this method produces gets
            // id 1.
            user.setId(1);
            user.setEmail(userJsonObject.getString("email"));
            if(userJsonObject.getString("group_name").equals("user3"))
                user.setGroup(UserEntity.Group.SUBSCRIBER);
            else if(userJsonObject.getString("group_name").equals("user4"))
                user.setGroup(UserEntity.Group.OBSERVER);

            user.setName(userJsonObject.getString("name"));
            user.setUsername(userJsonObject.getString("username"));
            user.setBalance(userJsonObject.getDouble("pay_balance"));
            return user;
        } catch (JSONException e) {
            throw new ResponseServerException("Получен не корректный ответ от сервера");
        }
    }
}
