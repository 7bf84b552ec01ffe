package com.dravaren.basesdk.network;

class ApiUrls {
    // the environment type is fixed to 0, so only the default branch is taken; a JVM system
    // property of the same name points a run at another server
    static String getClientBaseUrl() {
        String url = System.getProperty("huiben.clientBaseUrl");
        if (url != null) {
            return url;
        }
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
        String url = System.getProperty("huiben.brsBaseUrl");
        if (url != null) {
            return url;
        }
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
