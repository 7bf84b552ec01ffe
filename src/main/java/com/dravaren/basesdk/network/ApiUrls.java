package com.dravaren.basesdk.network;

class ApiUrls {
    // the environment type is fixed to 0, so only the default branch is taken
    static String getClientBaseUrl() {
        switch (0) {
            case 1:
                return "https://client-api1.test-env.example/api-client/";
            case 2:
                return "https://client-api1.test-env.example/api-client/";
            default:
                return "https://client-api1.main-env.example/api-client/";
        }
    }

    static String getBrsBaseUrl() {
        switch (0) {
            case 1:
                return "https://brs-api1.test-env.example/api-brs/";
            case 2:
                return "https://brs-api1.test-env.example/api-brs/";
            default:
                return "https://brs-api1.main-env.example/api-brs/";
        }
    }
}
