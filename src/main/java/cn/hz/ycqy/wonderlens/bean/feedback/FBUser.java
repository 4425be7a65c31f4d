/*
 * Plain data holder for one user's name, numeric id and email.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

public class FBUser {

    public String name;
    public int id;
    public String email;
}
