/*
 * Parses a user response's data.profile into a UserEntity that carries a flattened list of granted
 * permissions. Profile fields other than id are required, and a JSONException on any of them
 * becomes ResponseServerException. The permissions block is optional: a JSONException inside it is
 * swallowed and leaves permissions unset. A leaf value that is not an integer throws
 * ResponseServerException out of the whole call.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.exception.ResponseServerException;
import com.nortetia.domain.entities.UserEntity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMapper extends JsonMapper {

    public static UserEntity jsonStringUserToUserEntity(String userJsonResponse) throws Exception {
        JSONObject userJsonObject = CheckJsonResponseString(userJsonResponse);
        try {
            UserEntity user = new UserEntity();
            userJsonObject = userJsonObject.getJSONObject("data");
            userJsonObject = userJsonObject.getJSONObject("profile");
            // A missing or non-integer id falls back to 1.
            user.setId(userJsonObject.optInt("id",1));
            user.setEmail(userJsonObject.getString("email"));
            if(userJsonObject.getString("group_name").equals("user3"))
                user.setGroup(UserEntity.Group.SUBSCRIBER);
            else if(userJsonObject.getString("group_name").equals("user4"))
                user.setGroup(UserEntity.Group.OBSERVER);

            user.setName(userJsonObject.getString("name"));
            user.setUsername(userJsonObject.getString("username"));
            user.setBalance(userJsonObject.getDouble("pay_balance"));

            // Права: permissions -> раздел -> категория -> подкатегория (1 = разрешено)
            try{
                // Permissions are gathered into a local list and set only after the full walk, so
                // a failure part way through sets none of them.
                JSONObject permissionsObject = userJsonObject.getJSONObject("permissions");
                ArrayList<String> permissionsArray = new ArrayList<>();

                Object permRootCategoryObject;
                for(Iterator keysRootCategory = permissionsObject.keys(); keysRootCategory.hasNext(); ) {
                    String key = (String) keysRootCategory.next();
                    permRootCategoryObject = permissionsObject.get(key);

                    // Values that are not objects at the section and category levels are skipped
                    // without error.
                    if(!(permRootCategoryObject instanceof JSONObject))
                        continue;

                    JSONObject rootCategoryObject = (JSONObject)permRootCategoryObject;
                    Object permCategoryObject;
                    for(Iterator keysCategory = rootCategoryObject.keys(); keysCategory.hasNext();){
                        String categoryName = (String) keysCategory.next();
                        permCategoryObject = rootCategoryObject.get(categoryName);

                        if(!(permCategoryObject instanceof JSONObject))
                            continue;

                        JSONObject categoryObject = (JSONObject)permCategoryObject;

                        Object permSubcategoryObject;
                        for(Iterator keysSubcategory = categoryObject.keys(); keysSubcategory.hasNext();){
                            String subcategoryName = (String) keysSubcategory.next();
                            permSubcategoryObject = categoryObject.get(subcategoryName);

                            // Leaf values must be integers; true, 1.0 or "1" raise
                            // ResponseServerException, which is not a JSONException and so aborts
                            // the whole user parse.
                            if(!(permSubcategoryObject instanceof Integer)){
                                throw new ResponseServerException();
                            }

                            // Only the value 1 grants, and a subcategory named "available" grants
                            // the whole category. For
                            // {"video":{"archive":{"available":1,"export":1,"delete":0}}} the list
                            // becomes video_archive and video_archive_export.
                            if((int)permSubcategoryObject == 1){
                                if(subcategoryName.equals("available"))
                                    permissionsArray.add(String.format("%s_%s",key,categoryName));
                                else
                                    permissionsArray.add(String.format("%s_%s_%s",key,categoryName, subcategoryName));
                            }
                        }
                    }
                }
                user.setPermissions(permissionsArray);
            }catch (JSONException e){
            }

            return user;
        } catch (JSONException e) {
            throw new ResponseServerException();
        }
    }
}
