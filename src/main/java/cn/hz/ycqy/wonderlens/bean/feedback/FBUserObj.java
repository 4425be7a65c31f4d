/*
 * Wraps one FBUser under the field name user.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

public class FBUserObj {

    public FBUser user;

}
