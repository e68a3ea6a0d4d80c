package com.valvivio.video.bean.socket;

import java.util.List;

/**
 * Reply to start_id: the comments from that id on.
 */
public class GetComment {

    private List<NewComment> comments;
}
