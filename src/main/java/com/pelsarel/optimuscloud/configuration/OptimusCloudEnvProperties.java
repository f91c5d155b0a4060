/*
 * Fixes one build number per JVM: the BUILD_NO system property if it is set, otherwise a generated
 * value.
 */
package com.pelsarel.optimuscloud.configuration;

import com.pelsarel.optimuscloud.utils.BuildNoGenerater;

public class OptimusCloudEnvProperties {

    /**
     * Must stay declared before BUILD_NO, because static fields initialize in textual order;
     * getBuildNo runs even when the property exists.
     */
    private static BuildNoGenerater buildNoGenerater = new BuildNoGenerater();

    public static final String BUILD_NO = System.getProperty("BUILD_NO", buildNoGenerater.getBuildNo());

}
