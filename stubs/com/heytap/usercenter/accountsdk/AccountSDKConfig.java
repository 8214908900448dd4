// Stand-in for the account SDK's config: context, server environment and the app's extension.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

import extension.AccountExtension;

public class AccountSDKConfig {
    public enum ENV {
        ENV_RELEASE,
        ENV_TEST_1
    }

    final Context context;
    final ENV env;
    final AccountExtension extension;

    private AccountSDKConfig(Builder builder) {
        context = builder.context;
        env = builder.env;
        extension = builder.extension;
    }

    public static class Builder {
        private Context context;
        private ENV env = ENV.ENV_RELEASE;
        private AccountExtension extension;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder env(ENV env) {
            this.env = env;
            return this;
        }

        public Builder extension(AccountExtension extension) {
            this.extension = extension;
            return this;
        }

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
