package com.alrilor.BusinessLogic;

/**
 * How a bank card is read: contact chip, contactless chip, or magnetic stripe.
 */
public enum CardType {
    /**
     * ReadPbocInfo(CardType) maps IC_CARD to reader type 1, RF_CARD to type 2, and MAG_CARD to a
     * stripe read.
     */
    IC_CARD, RF_CARD, MAG_CARD
}
