package com.zenrania.changers.view.community

import com.zenrania.changers.domain.model.community.Post

// Orders posts by creation time, newest first.
class PostComparator : Comparator<Post> {

  override fun compare(o1: Post, o2: Post): Int {
    // Arguments are swapped so the later createdAt sorts first.
    return compareValues(o2.createdAt, o1.createdAt)
  }

}
