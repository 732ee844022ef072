/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (not served by any
 * registry): the details of an available update. The stand-in agent never finds one, so none is
 * ever made; callers only name the type.
 */
package com.umeng.update;

public class UpdateResponse {
}
