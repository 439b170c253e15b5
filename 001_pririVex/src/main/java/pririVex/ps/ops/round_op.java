/*
 * Rounds a number operand half upward and leaves integers unchanged.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class round_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o = reader.pop();
    if (o instanceof Integer)
      reader.push(o);
    else if (o instanceof Double)
      reader.push(Math.floor(((Double) o).doubleValue() + 0.5));
    else
      System.out.println("UNKNOWN round o!!!");
  }
}
