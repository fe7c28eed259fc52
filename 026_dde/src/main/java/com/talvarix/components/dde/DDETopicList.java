package com.talvarix.components.dde;

import com.torvibex.toolx.dde.DDETopic;

import java.util.ArrayList;

/**
 * A list of DDETopic
 */
public abstract class DDETopicList 
{
  protected static final String MODULE="DDETopicList";
  protected ArrayList<DDETopic> topics=new ArrayList<DDETopic>();
  /**
  * Retrieves the DDETopic with the specified name
  */
  public DDETopic getTopic(String topic) 
  {
    // A null name returns early, so topicExists(null) is false.
    if (topic==null)
      return null;
    for (int i=0;i<topics.size();i++) {
      DDETopic temp=topics.get(i);
      // The comparison is exact and case-sensitive, and the first match wins if names repeat. A
      // topic whose getName() is null throws here.
      if (temp.getName().equals(topic))
          return temp;
    }
    return null;
  }
  /**
  * Sees if the specified DDETopic exists
  */
  public boolean topicExists(String topic)
  {
    if (getTopic(topic)!=null) 
      return true;
    else 
      return false;
  }
}
