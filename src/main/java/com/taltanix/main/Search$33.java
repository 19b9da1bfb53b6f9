/*
 * Animation listener that chains the reveal of technical-information rows: when the row with
 * viewId finishes animating, it calls animateShowView on the next row in a fixed order. Fuel-type
 * checks on the owning Search decide whether rlElectricConsumption, Rlc02paastot and the rows from
 * rlMaximumChargingPower to rlelectricRange are included. The sequence ends at rlOhjaus, and an id
 * not listed here starts nothing.
 */
package com.taltanix.main;

import android.animation.Animator;

import com.garvolix.taltanix.R;

class Search$33 implements Animator.AnimatorListener {
   public final Search search;
   /**
    * Resource id of the row this listener watches; onAnimationEnd compares it against each R id to
    * pick the next row.
    */
   public final int viewId;

   public Search$33(Search search, int viewId) {
      this.search = search;
      this.viewId = viewId;
   }

   /**
    * Android's Animator follows a cancel with onAnimationEnd, so a cancelled row still advances
    * the chain.
    */
   @Override
   public final void onAnimationCancel(Animator animator) {
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      // Only Rlkulutus, rlElectricConsumption and rlTeho branch; each other listed row has one
      // successor. With both checks true the order starts Rlkulutus, rlElectricConsumption,
      // rlHenk, rlTeho, rlMaximumChargingPower; with both false it is Rlkulutus, Rlc02paastot,
      // rlHenk, rlTeho, rlOvet.
      int consumptionId = R.id.Rlkulutus;
      Search target;
      int flag;
      // The first step branches: hasFuelTypeFourFiveEightOrNine() sends Rlkulutus to
      // rlElectricConsumption, and everything else goes straight to Rlc02paastot.
      if(this.viewId == consumptionId) {
         if(this.search.hasFuelTypeFourFiveEightOrNine()) {
            this.search.animateShowView(R.id.rlElectricConsumption);
         } else {
            this.search.animateShowView(R.id.Rlc02paastot);
         }
      } else {
         int nextId;
         // After rlElectricConsumption, isSingleFuelTypeFour() picks rlHenk, skipping
         // Rlc02paastot; otherwise Rlc02paastot follows.
         if(this.viewId == R.id.rlElectricConsumption) {
            if(this.search.isSingleFuelTypeFour()) {
               this.search.animateShowView(R.id.rlHenk);
            } else {
               this.search.animateShowView(R.id.Rlc02paastot);
            }
         } else if(this.viewId == R.id.Rlc02paastot) {
            // From Rlc02paastot the chain rejoins at rlHenk, whichever branch led there.
            nextId = R.id.rlHenk;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlHenk) {
            nextId = R.id.rlTeho;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlTeho) {
            // The check is evaluated again when rlTeho's animation ends, not when the chain began;
            // when true, seven rows from rlMaximumChargingPower through rlelectricRange come
            // before rlOvet, otherwise rlOvet follows directly.
            if(this.search.hasFuelTypeFourFiveEightOrNine()) {
               nextId = R.id.rlMaximumChargingPower;
               target = this.search;
               flag = Search.INITIAL_STATE;
               target.animateShowView(nextId);
            } else {
               this.search.animateShowView(R.id.rlOvet);
            }
         } else if(this.viewId == R.id.rlMaximumChargingPower) {
            nextId = R.id.rlbatteryGuaranteeMonth;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlbatteryGuaranteeMonth) {
            nextId = R.id.rlbatteryGuaranteeKm;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlbatteryGuaranteeKm) {
            nextId = R.id.rlbatterycapacity;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlbatterycapacity) {
            nextId = R.id.rlChargingType;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlChargingType) {
            nextId = R.id.rlChargingPower;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlChargingPower) {
            nextId = R.id.rlelectricRange;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlelectricRange) {
            // Both paths from rlTeho meet at rlOvet, after which the order is fixed through
            // rlOhjaus.
            nextId = R.id.rlOvet;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlOvet) {
            nextId = R.id.RltechinfoNuOfBeds;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.RltechinfoNuOfBeds) {
            nextId = R.id.Rlkatsastettu;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.Rlkatsastettu) {
            nextId = R.id.RlOmamassa;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.RlOmamassa) {
            nextId = R.id.llWithbrakes;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.llWithbrakes) {
            nextId = R.id.Rlvetomassaa;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.Rlvetomassaa) {
            nextId = R.id.RltechinfoDraught;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.RltechinfoDraught) {
            nextId = R.id.Rlkiihtyvyys;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.Rlkiihtyvyys) {
            nextId = R.id.Rlhuippuno;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.Rlhuippuno) {
            nextId = R.id.rlVetot;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlVetot) {
            nextId = R.id.rlTiel;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         } else if(this.viewId == R.id.rlTiel) {
            // rlOhjaus has no branch of its own, so its end event starts nothing and the chain
            // stops there.
            nextId = R.id.rlOhjaus;
            target = this.search;
            flag = Search.INITIAL_STATE;
            target.animateShowView(nextId);
         }
      }

   }

   /**
    * Repeat and start events are ignored; only the end event drives the chain.
    */
   @Override
   public final void onAnimationRepeat(Animator animator) {
   }

   @Override
   public final void onAnimationStart(Animator animator) {
   }
}
