package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A list of fixed search conditions.
 */
public final class FixedConditionList {

   private FixedCondition[] conditions;

   /**
    * The array is stored as given.
    */
   public FixedConditionList( FixedCondition[] cond ) {
      conditions = cond;
   }


   public final FixedCondition[] getList() {
      return conditions;
   }

   //------------------- Utility methods ------------------------//

   /**
    * Parses fixed settings from Orbit configuration file.
    *
    * @param rootNode Node that contains the settings.
    *
    * @return FixedConditionList object.
    */
   static FixedConditionList parseConditions( DataKey rootNode ) {

      //
      //---------- Check if rootNode exists ----------//
      //

      if( rootNode == null )
         return new FixedConditionList( new FixedCondition[0] );

      //
      //---------- Parse Fixed settings list ----------//
      //

      DataKey[] nodes = rootNode.getChildren("CONDITION");
      ArrayList<FixedCondition> list = new ArrayList<FixedCondition>();

      // Each CONDITION child becomes one fixed condition, in file order. Its value is used as SQL
      // text without change. A null rootNode gives an empty list.
      for( DataKey node : nodes ) {
         String condition = node.getValue();
         Message.print("FixedConditionList","Adding fixed condition '"
            + condition + "'");
         list.add(new FixedCondition(condition));
      }

      return new FixedConditionList( list.toArray( new FixedCondition[0] ) );
   }

   //------------------ Process methods ------------------------//

   /**
    * Adds all restrictions to a SQL select statement.
    *
    * @param restrictions The restrictions list.
    */
   public final void addRestrictions( ArrayList<String> restrictions ) {
      // Each condition adds one parenthesized entry. An empty list adds nothing.
      for( FixedCondition setting : conditions ) {
         setting.addRestriction(restrictions);
      }
   }

}
