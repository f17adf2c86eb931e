/*
 * Wraps a list of OnlineMember users that starts out null; isNull reports whether setUsers has
 * supplied a list, and add inserts into that list.
 */
package com.lorrono.baodiantvhd.json;

import com.lorrono.baodiantvhd.json.entity.OnlineMember;

import java.util.List;

public class OnlineMemberList {
    private List<OnlineMember> users;

    public OnlineMemberList() {
    }

    public List<OnlineMember> getUsers() {
        return users;
    }

    public void setUsers(List<OnlineMember> users) {
        this.users = users;
    }

    public boolean isNull() {
        return users == null;
    }

    /**
     * add writes straight into the stored list, so setUsers must have supplied a list first; while
     * users is null, this call throws NullPointerException.
     */
    public void add(int index, OnlineMember member) {
        users.add(index, member);
    }
}
