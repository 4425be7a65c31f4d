/*
 * Wraps a list of Post objects under the field posts.
 */
package cn.hz.ycqy.wonderlens.bean.feedback;

import java.util.List;

public class PostListObj {

    public List<Post> posts;

}
