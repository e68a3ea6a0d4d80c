package com.valvivio.video.bean.socket;

/**
 * Reply to start_id: the comments from that id on (nothing reads them).
 */
public class GetComment {
}
