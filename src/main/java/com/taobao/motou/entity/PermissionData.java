/*
 * Serializable record for one entry of the permissions.json asset, filled field by field by Gson.
 */
package com.taobao.motou.entity;

import java.io.Serializable;

public class PermissionData implements Serializable {
    public String name;
    public String id;
    public String title;
    public String description;
}
