/*
 * Produces a build identifier as a random UUID string that is new on each call.
 */
package com.pelsarel.optimuscloud.utils;

import java.util.UUID;

public class BuildNoGenerater {

  public String getBuildNo(){
    return UUID.randomUUID().toString();
  }
}
