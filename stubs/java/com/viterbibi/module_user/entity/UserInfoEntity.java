// Stand-in for the maker's user module (com.viterbibi.module_user): signed-in user.
package com.viterbibi.module_user.entity;

public class UserInfoEntity {
    private String token;
    private UserInfo userInfo;

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }
}
