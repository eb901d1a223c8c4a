/*
 * Converts a string of decimal digits into Spanish words. The input is padded with leading zeros
 * to thirteen characters, each character is copied into its own public int field, and a fixed run
 * of switches from the highest position to the lowest appends words to numTexto. Every switch
 * matches the character codes 48 to 57, which are '0' to '9', so any other character adds nothing
 * at its position. Positions form five groups: a lone 10^12 digit, then hundreds/tens/units for
 * thousand-millions, millions, thousands and the last three digits. Within a group the hundreds
 * and tens switches decide whether they write the scale word or leave it to the next switch, and a
 * tens switch can reset the units field to 48 after writing a teen word. All working state lives
 * in fields that each call overwrites, so one instance holds only the last call's values.
 */
package com.ralretro.util;

/**
 * Turns a string of up to 13 decimal digits into Spanish words. Each digit position, from 10^12
 * down to the units, gets its own switch, and these switches append text in order. For example,
 * "1234" gives " un mil Doscientos Treinta y cuatro".
 */
public class ConverNumeroLetra  {
           
  /**
   * Set to 1 by every call that passes the length check and never to 48, so the do-while in
   * convertir, which loops while bw == 48, runs its body once.
   */
  public  int bw = 0;
  
  /**
   * Counter for the zero-padding loop, kept as a field rather than a local.
   */
  public int   i;
  /**
   * Each digit field holds a character code, not a digit value: '0' is stored as 48 and '7' as 55.
   * The tens switches may overwrite unidad, millar, millon or millarMillon with 48 after writing a
   * teen word, which silences the units switch that follows.
   */
  public int   unidad;
  public int   decena;
  public int   centena;
  public int   millar;
  public int   deceMillar; 
  public int   centeMillar; 
  public int   millon; 
  public int   deceMillon; 
  public int   centeMillon;
  public int   millarMillon;
  public int   deceMillarMillon;
  public int   centeMillarMillon;
  public int   billon;
  /**
   * Length of the input before padding. It is compared with 13 to reject long input and to size
   * the zero prefix.
   */
  public int   longitud = 0;
  
  /**
   * Result under construction. Every piece appended starts with a space, so a non-empty result
   * always begins with a space.
   */
  public String numTexto = "";
  /**
   * Holds the input and then the thirteen-character padded copy that all charAt reads use.
   */
  public String num = ""; 
  /**
   * Zero prefix built one '0' at a time, then put in front of num.
   */
  public String nom = "";
  
  /**
   * Builds an instance and calls no method on it, so running the class converts nothing.
   */
  public static void main(String args[]) {
    ConverNumeroLetra numTraducido = new ConverNumeroLetra();

  }
  

  
  /**
   * Returns the words for numero, or "-1" when it has more than 13 characters. A null numero
   * throws NullPointerException at length(). An empty string, or any string of zeros, gives an
   * empty result, because every case 48 does nothing. The characters are not checked: a sign or
   * letter matches no case and is skipped, while the digits around it are still read at their
   * positions.
   */
  public String convertir(String numero) {
    // These fields survive between calls. Without clearing numTexto, a second call would append
    // its words to the first result.
    numTexto="";
    num = "";
    nom = "";
    // The body always runs exactly once, because the loop condition is never true.
    do{
      num = numero;
      longitud = num.length();      
      if ( longitud > 13){      
        return("-1");
      }  
      // Input of exactly thirteen characters is used as it stands.
      if ( longitud == 13 ){    
        bw=1;
      }
      // Pad with leading zeros up to 13 digits
      if ( longitud < 13 ){
        bw = 1;
        nom = "";
        // Adds 13 - longitud zeros. For "123" that is ten zeros, giving num "0000000000123".
        for( i = 1; i<=( 13 - longitud ); i ++ ){
          nom='0'+nom;
        }
        // After this line num always has exactly thirteen characters, so every index from 0 to 12
        // below is valid.
        num = nom + num;
  	   }      
    } while( bw == 48 );  
    
    // Index 12 is the units digit and index 0 is the 10^12 digit. For "0000000000123", centena is
    // '1' (49), decena is '2' (50) and unidad is '3' (51).
    unidad         = num.charAt(12);      
    decena         = num.charAt(11);
    centena        = num.charAt(10);    
    millar         = num.charAt(9);
    deceMillar     = num.charAt(8);
    centeMillar    = num.charAt(7);    
    millon         = num.charAt(6);
    deceMillon     = num.charAt(5);    
    centeMillon    = num.charAt(4);    
    millarMillon   = num.charAt(3);
    deceMillarMillon = num.charAt(2);
    centeMillarMillon = num.charAt(1);
    billon = num.charAt(0);
            
 // The 10^12 digit has no hundreds or tens above it, since the input never exceeds thirteen
 // characters, so each case writes the full scale word itself.
 switch(billon){
    case 48: break;
    case 49: numTexto = numTexto + " Un bill\u00f3n"; break;
    case 50: numTexto = numTexto + " Dos billones"; break;
    case 51: numTexto = numTexto + " Tres billones"; break;
    case 52: numTexto = numTexto + " Cuatro Billones"; break;
    case 53: numTexto = numTexto + " Cinco billones"; break;
    case 54: numTexto = numTexto + " Seis billones"; break;
    case 55: numTexto = numTexto + " Siete billones"; break;
    case 56: numTexto = numTexto + " Ocho billones"; break;
    case 57: numTexto = numTexto + " Nueve billones"; break;
  
 }
    
 // Hundreds of thousands of millions. The scale word " mil millones" is added here only when the
 // tens and units digits below are zero. Otherwise the tens or units switch that follows appends it.
 switch(centeMillarMillon){
   case 48: break;
   case 49: 
     numTexto = numTexto + " Cien";            
     // "Cien" becomes "Ciento" only when a digit below it is nonzero.
     if ( deceMillarMillon > 48 || millarMillon > 48 ){        
     numTexto = numTexto + "to";  
     }  else {     
     numTexto = numTexto + " mil millones";         
     }; 
     break;
   // For 2 through 9 the hundreds word is already complete, so the nonzero branch appends an empty
   // string and leaves the scale word to the lower switches. "0200000000000" gives " Doscientos
   // mil millones", while "0250000000000" gives " Doscientos" and then " Cincuenta mil millones"
   // from the tens switch.
   case 50: numTexto = numTexto + " Doscientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else         
     numTexto = numTexto + " mil millones"; 
    break;
   case 51: numTexto = numTexto + " Trescientos";
  if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
  else   
     numTexto = numTexto + " mil millones"; 
  break;
          case 52: numTexto = numTexto + " Cuatrocientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else           
     numTexto = numTexto + " mil millones"; 
   break;
          case 53: numTexto = numTexto + " Quinientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else           
     numTexto = numTexto + " mil millones"; 
   break;
          case 54: numTexto = numTexto + " Seiscientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else           
     numTexto = numTexto + " mil millones";  
   break;
          case 55: numTexto = numTexto + " Setecientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else             
     numTexto = numTexto + " mil millones"; 
   break;
          case 56: numTexto = numTexto + " Ochocientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else            
     numTexto = numTexto + " mil millones"; 
   break;
          case 57: numTexto = numTexto + " Novecientos";
    if ( deceMillarMillon > 48 || millarMillon > 48 )
     numTexto = numTexto + "";
    else                
     numTexto = numTexto + " mil millones"; 
   break;
 }
    
 // Tens of thousand-millions, at index 2. When the units digit below is '0', this switch writes "
 // mil millones" itself, because the units switch then adds nothing.
 switch(deceMillarMillon){
   case 48: break;
   case 49: 
     // Teen words for 10 to 15 are chosen from the units digit at index 3. After a match,
     // millarMillon is set to 48 so the units switch stays silent. For digits '1','4' this yields
     // only " catorce mil millones".
     if ( millarMillon == 48 ) 
     numTexto = numTexto + " diez mil millones";
     
     if ( millarMillon == 49 ) {
     numTexto = numTexto + " once mil millones"; 
     millarMillon = 48; }
     
     if ( millarMillon == 50 ) {
     numTexto = numTexto + " doce mil millones";    
     millarMillon = 48; }
     
     if ( millarMillon == 51 ) {
     numTexto = numTexto + " trece mil millones";   
     millarMillon = 48; }
     
     if ( millarMillon == 52 ) {
     numTexto = numTexto + " catorce mil millones"; 
     millarMillon = 48; }
     
     if ( millarMillon == 53 ) {
     numTexto = numTexto + " quince mil millones";
     millarMillon = 48; }
     
     // Only units 6 to 9 reach here, because 1 to 5 were reset to 48 above. The prefix " dieci" is
     // then followed by the units switch, for example " dieci siete mil millones".
     if ( millarMillon != 48 && millarMillon != 49 && millarMillon != 50 && millarMillon != 51 && millarMillon != 52 && millarMillon != 53 ) 
     numTexto = numTexto + " dieci"; 
     
     
     break;
   
   // 20 to 29: "Veint" takes "i" before a nonzero unit, which the units switch appends, or "e mil
   // millones" when the unit is '0'.
   case 50: numTexto = numTexto + " Veint";
   if ( millarMillon != 48 ){     
     numTexto = numTexto + "i";
  }
    else              
     numTexto = numTexto + "e mil millones";     
  break;
   
   // The "a y " piece ends in a space, and the units word brings its own leading space. Digits
   // '3','5' give " Treinta y  cinco mil millones" with two spaces.
   case 51: numTexto = numTexto + " Treint";
   if ( millarMillon != 48 ){              
     numTexto = numTexto + "a y "; 
  }
    else              
     numTexto = numTexto + "a mil millones";       
  break;
         
 case 52: numTexto = numTexto + " Cuarent";
   if ( millarMillon != 48 ){                    
     numTexto = numTexto + "a y ";  
  }
    else              
     numTexto = numTexto + "a mil millones";      
  break;
         
 case 53: numTexto = numTexto + " Cincuent";
   if ( millarMillon != 48 ){             
     numTexto = numTexto + "a y ";  
  }
    else             
     numTexto = numTexto + "a mil millones";         
  break;
         
 case 54: numTexto = numTexto + " Sesent";
   if ( millarMillon != 48 ){               
     numTexto = numTexto + "a y ";     
  }
    else              
     numTexto = numTexto + "a mil millones";       
  break;
         
 case 55: numTexto = numTexto + " Setent";
   if ( millarMillon != 48 ){               
     numTexto = numTexto + "a y ";      
  }
    else              
     numTexto = numTexto + "a mil millones";      
  break;
         
 case 56: numTexto = numTexto + " Ochent";
   if ( millarMillon != 48 ){              
     numTexto = numTexto + "a y ";        
  }
    else              
     numTexto = numTexto + "a mil millones";         
  break;
         
  case 57: numTexto = numTexto + " novent";
    if ( millarMillon != 48 ){             
     numTexto = numTexto + "a y ";      
  }
   else              
     numTexto = numTexto + "a mil millones";         
  break;
 }
    
 // Every nonzero case here carries the scale word, since it is the last switch of its group.
 switch( millarMillon){
    case 48: break;
    case 49: numTexto = numTexto + " un mil millones"; break;        
    case 50: numTexto = numTexto + " dos mil millones"; break;
         
    case 51: numTexto = numTexto + " tres mil millones"; break;
         
    case 52: numTexto = numTexto + " cuatro mil millones"; break;
         
    case 53: numTexto = numTexto + " cinco mil millones"; break;
         
    case 54: numTexto = numTexto + " seis mil millones"; break;
         
    case 55: numTexto = numTexto + " siete mil millones"; break;
         
    case 56: numTexto = numTexto + " ocho mil millones"; break;
         
    case 57: numTexto = numTexto + " nueve mil millones"; break;
 }
    
 // Hundreds of millions, at index 4. Like the group above, the scale word " millones" is written
 // here only when the tens and units digits are zero.
 switch(centeMillon){
     case 48: break;
     case 49: numTexto = numTexto + " Cien";
               // Same rule as the thousand-millions hundreds, but this test uses != 48 where that
               // group uses > 48. For digit characters both select the same case.
               if ( deceMillon != 48 || millon != 48 ){
         numTexto = numTexto + "to";
   }
     else
         numTexto = numTexto + " millones";
     
             break;
     case 50: numTexto = numTexto + " Doscientos";
              if ( deceMillon != 48 || millon != 48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
 
             break;
     case 51: numTexto = numTexto + " Trescientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
                  break;
     case 52: numTexto = numTexto + " Cuatrocientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
             break;
     case 53: numTexto = numTexto + " Quinientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
             break;
     
 
     case 54: numTexto = numTexto + " Seiscientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
             break;
     case 55: numTexto = numTexto + " Setecientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
             break;
     case 56: numTexto = numTexto + " Ochocientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
             break;
     case 57: numTexto = numTexto + " Novecientos";
              if ( deceMillon!=48 || millon!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " millones";
             break;
       
        
 }
    
 // Tens of millions, at index 5, built the same way as the tens of thousand-millions, with
 // "millones" as the scale word.
 switch(deceMillon){
    case 48: break;
    case 49: 
    if ( millon == 48 ) 
    numTexto = numTexto + " diez millones";
    // A teen match resets millon to 48, so the units-of-millions switch adds nothing. For example,
    // "15000000" gives only " quince millones".
    if ( millon == 49 ) {
    numTexto = numTexto + " once millones"; 
    millon = 48; }
    if ( millon == 50 ) {
    numTexto = numTexto + " doce millones";    
    millon = 48; }
    if ( millon == 51 ) {
    numTexto = numTexto + " trece millones";   
    millon = 48; }
    if ( millon == 52 ) {
    numTexto = numTexto + " catorce millones"; 
    millon = 48; }
    if ( millon == 53 ) {
    numTexto = numTexto + " quince millones";
    millon = 48; }
    // Units 6 to 9 leave " dieci" here, and the units switch completes it. "17000000" gives "
    // dieci Siete millones".
    if ( millon != 48 && millon != 49 && millon != 50 && millon != 51 && millon != 52 && millon != 53 ) 
    numTexto = numTexto + " dieci"; 
      break;
    
    // "21000000" gives " Veinti" here, and the case for 1 below then adds its plural form, because
    // deceMillon is not '0'.
    case 50: numTexto = numTexto + " Veint";
    
    if ( millon != 48 ){     
     numTexto = numTexto + "i";
  }
      else              
     numTexto = numTexto + "e millones";   
    
    break;
               case 51: numTexto = numTexto + " Treint";
    if ( millon != 48 ){                       
     numTexto = numTexto + "a y ";     
  }     
    else              
     numTexto = numTexto + "a millones";  
     
    break;
 
               case 52: numTexto = numTexto + " Cuarent";
    if ( millon != 48 ){                  
     numTexto = numTexto + "a y ";   
  }      
    else              
     numTexto = numTexto + "a millones";        
    break;
      
          case 53: numTexto = numTexto + " Cincuent";
    if ( millon != 48 ){   
     numTexto = numTexto + "a y ";  
  }        
    else              
     numTexto = numTexto + "a millones";          
     break;
         
     case 54: numTexto = numTexto + " Sesent";
    if ( millon != 48 ){           
     numTexto = numTexto + "a y ";  
  }        
    else              
     numTexto = numTexto + "a millones";        
    break;
    
 case 55: numTexto = numTexto + " Setent";
    if ( millon != 48 ){               
     numTexto = numTexto + "a y ";       
  }       
    else              
     numTexto = numTexto + "a millones";  
     
    break;
         
         case 56: numTexto = numTexto + " Ochent";
    if ( millon != 48 ){        
     numTexto = numTexto + "a y ";  
  }          
    else              
     numTexto = numTexto + "a millones";   
     
    break;
         
   case 57: numTexto = numTexto + " novent";
    if ( millon!=48 ){      
     numTexto = numTexto + "a y ";        
  }     
    else              
     numTexto = numTexto + "a millones";
    break;
 }
    
 // Units of millions, at index 6. Each nonzero case writes the scale word, because the hundreds
 // and tens switches left it out whenever this digit is nonzero.
 switch( millon){
    case 48: break;
    // The singular " Un millón" is chosen only when the hundreds and tens of millions are both
    // '0'. Those two fields are never reset, so "1000000" takes the singular and "101000000" does
    // not.
    case 49: numTexto = numTexto + ( centeMillon == 48 && deceMillon == 48 ? " Un mill\u00f3n" : " Un millones" ); break;        
    case 50: numTexto = numTexto + " Dos millones"; break;
        
    case 51: numTexto = numTexto + " Tres millones"; break;
        
    case 52: numTexto = numTexto + " Cuatro millones"; break;
         
    case 53: numTexto = numTexto + " Cinco millones"; break;
         
    case 54: numTexto = numTexto + " Seis millones"; break;
         
    case 55: numTexto = numTexto + " Siete millones"; break;
         
    case 56: numTexto = numTexto + " ocho millones"; break;
         
    case 57: numTexto = numTexto + " Nueve millones"; break;
        
 }
    
 // Hundreds of thousands, at index 7. "mil" is appended here only when the tens-of-thousands and
 // thousands digits are zero.
 switch(centeMillar){
              // Hundreds of thousands. Case 1 appends "to" or " mil", and cases 2 to 9 append ""
              // or " mil", using the same test on indexes 8 and 9.
              case 48: break;
              case 49: numTexto = numTexto + " Cien";
               if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "to";
   }
     else
         numTexto = numTexto + " mil";      
             break;
             
    case 50: numTexto = numTexto + " Doscientos";
         if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " mil";      
        break;
             
    case 51: numTexto = numTexto + " Trescientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " mil";      
       break;
 
    case 52: numTexto = numTexto + " Cuatrocientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }      
   else
         numTexto = numTexto + " mil";
             break;
              case 53: numTexto = numTexto + " Quinientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }      
   else
         numTexto = numTexto + " mil";
             break;
              
     case 54: numTexto = numTexto + " Seiscientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " mil";
 
         break;
              case 55: numTexto = numTexto + " Setecientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " mil";
             break;
              case 56: numTexto = numTexto + " Ochocientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " mil";
      
         break;
              
     case 57: numTexto = numTexto + " Novecientos";
   if ( deceMillar!=48 || millar!=48 ){
         numTexto = numTexto + "";
   }
     else
         numTexto = numTexto + " mil";
             break;}
    
 // Tens of thousands, at index 8, with the same teen and "dieci" handling as the higher groups and
 // "mil" as the scale word. "14000" gives " Catorce mil".
 switch(deceMillar){
    case 48: break;
    case 49: 
    if ( millar == 48 ) 
    numTexto = numTexto + " Diez mil";
    if ( millar == 49 ) {
    numTexto = numTexto + " Once mil"; 
    millar = 48; }
    if ( millar == 50 ) {
    numTexto = numTexto + " Doce mil";    
    millar = 48; }
    if ( millar == 51 ) {
    numTexto = numTexto + " Trece mil";   
    millar = 48; }
    if ( millar == 52 ) {
    numTexto = numTexto + " Catorce mil"; 
    millar = 48; }
    if ( millar == 53 ) {
    numTexto = numTexto + " Quince mil";
    millar = 48; }
    // Units 6 to 9 get " Dieci" here. "16000" then becomes " Dieci seis mil" once the thousands
    // switch runs.
    if ( millar != 48 && millar != 49 && millar != 50 && millar != 51 && millar != 52 && millar != 53 ) 
    numTexto = numTexto + " Dieci";  
      break;
    
    // "20000" gives " Veinte mil", and "23000" gives " Veinti" followed by " tres mil".
    case 50: numTexto = numTexto + " Veint";
    if ( millar != 48 ){      
     numTexto = numTexto + "i";
  }
      else              
     numTexto = numTexto + "e mil";    
    
    break;
               // As in the higher groups, "a y " keeps a trailing space, so "34000" gives "
               // Treinta y  cuatro mil".
               case 51: numTexto = numTexto + " Treint";
    if ( millar != 48 ){                        
     numTexto = numTexto + "a y ";    
  }      
    else              
     numTexto = numTexto + "a mil";  
     
    break;
 
               case 52: numTexto = numTexto + " Cuarent";
    if ( millar != 48 ){                     
     numTexto = numTexto + "a y ";    
  }     
    else              
     numTexto = numTexto + "a mil";      
    break;
      
          case 53: numTexto = numTexto + " Cincuent";
    if ( millar != 48 ){         
     numTexto = numTexto + "a y ";   
  }       
    else              
     numTexto = numTexto + "a mil";          
     break;
         
     case 54: numTexto = numTexto + " Sesent";
    if ( millar != 48 ){              
     numTexto = numTexto + "a y ";     
  }        
    else              
     numTexto = numTexto + "a mil";         
    break;
    
 case 55: numTexto = numTexto + " Setent";
    if ( millar != 48 ){              
     numTexto = numTexto + "a y ";      
  }       
    else              
     numTexto = numTexto + "a mil";  
     
    break;
         
         case 56: numTexto = numTexto + " Ochent";
    if ( millar != 48 ){          
     numTexto = numTexto + "a y ";       
  }       
    else              
    numTexto = numTexto + "a mil";   
     
    break;
         
         case 57: numTexto = numTexto + " Novent";
    if ( millar!=48 ){          
     numTexto = numTexto + "a y ";  
  }         
    else              
     numTexto = numTexto + "a mil";
    break;
 }
    
 // Thousands digit, at index 9. Each nonzero case includes "mil", so "1000" gives " un mil".
 switch( millar){
    case 48: break;
    case 49: numTexto = numTexto + " un mil"; break;        
    case 50: numTexto = numTexto + " dos mil"; break;
        
    case 51: numTexto = numTexto + " tres mil"; break;
        
    case 52: numTexto = numTexto + " cuatro mil"; break;
         
    case 53: numTexto = numTexto + " cinco mil"; break;
         
    case 54: numTexto = numTexto + " seis mil"; break;
         
    case 55: numTexto = numTexto + " siete mil"; break;
         
    case 56: numTexto = numTexto + " ocho mil"; break;
         
    case 57: numTexto = numTexto + " nueve mil"; break;
         
 }
    
 // Last three digits. This group has no scale word, and "Cien" becomes "Ciento" only when a
 // digit below it is nonzero.
 switch(centena){
    // Hundreds of the last group. Cases 2 to 9 write only the hundreds word, because this group
    // has no scale word to place.
    case 48: break;
    case 49: numTexto = numTexto + " Cien"; if ( decena != 48 || unidad != 48 ) numTexto = numTexto + "to"; break;
         
    case 50: numTexto = numTexto + " Doscientos"; break;
         
    case 51: numTexto = numTexto + " Trescientos"; break;
 
    case 52: numTexto = numTexto + " Cuatrocientos"; break;
         
              case 53: numTexto = numTexto + " Quinientos"; break;
    case 54: numTexto = numTexto + " Seiscientos"; break;
         
              case 55: numTexto = numTexto + " Setecientos"; break;
    case 56: numTexto = numTexto + " Ochocientos"; break;
         
              case 57: numTexto = numTexto + " Novecientos"; break;
          
 }
    
 // Tens of the last group. After a teen word for 10 to 15, unidad is set to 48 so the units switch
 // adds nothing: "14" gives " Catorce".
 switch(decena){
    case 48: break;
    case 49: 
    if ( unidad == 48 ) 
    numTexto = numTexto + " Diez";
    if ( unidad == 49 ) {
    numTexto = numTexto + " Once"; 
    unidad = 48; }
    if ( unidad == 50 ) {
    numTexto = numTexto + " Doce";    
    unidad = 48; }
    if ( unidad == 51 ) {
    numTexto = numTexto + " Trece";   
    unidad = 48; }
    if ( unidad == 52 ) {
    numTexto = numTexto + " Catorce"; 
    unidad = 48; }
    if ( unidad == 53 ) {
    numTexto = numTexto + " Quince";
    unidad = 48; }
    // Units 6 to 9 reach here, and the units switch completes the word: "17" gives " Dieci siete".
    if ( unidad != 48 && unidad != 49 && unidad != 50 && unidad != 51 && unidad != 52 && unidad != 53 ) 
    numTexto = numTexto + " Dieci";
      break;
    
    // "20" gives " Veinte", while "25" gives " Veinti" followed by " cinco".
    case 50: numTexto = numTexto + " Veint";
    if ( unidad != 48 ){    
     numTexto = numTexto + "i";
  }
      else              
     numTexto = numTexto + "e";  
    
    break;
               // Unlike the higher groups, "a y" has no trailing space here, so "34" gives "
               // Treinta y cuatro" with single spaces.
               case 51: numTexto = numTexto + " Treint";
    if ( unidad != 48 ){    
     numTexto = numTexto + "a y";
  }      
    else              
     numTexto = numTexto + "a"; 
     
    break;
 
               case 52: numTexto = numTexto + " Cuarent";
    if ( unidad != 48 ){              
     numTexto = numTexto + "a y";
  }     
    else              
     numTexto = numTexto + "a";     
    break;
      
          case 53: numTexto = numTexto + " Cincuent";
    if ( unidad != 48 ){             
     numTexto = numTexto + "a y";  
  }       
    else              
     numTexto = numTexto + "a";         
     break;
         
     case 54: numTexto = numTexto + " Sesent";
    if ( unidad != 48 ){          
     numTexto = numTexto + "a y"; 
  }        
    else              
     numTexto = numTexto + "a";        
    break;
    
 case 55: numTexto = numTexto + " Setent";
    if ( unidad != 48 ){               
     numTexto = numTexto + "a y";      
  }       
    else              
     numTexto = numTexto + "a"; 
     
    break;
 
         case 56: numTexto = numTexto + " Ochent";
    if ( unidad != 48 ){             
     numTexto = numTexto + "a y";    
  }          
    else              
     numTexto = numTexto + "a";
    break;
         
         case 57: numTexto = numTexto + " Novent";
    if ( unidad != 48 ){          
     numTexto = numTexto + "a y";   
  }         
    else              
    numTexto = numTexto + "a"; 
   
    break;
 }
    
 // Units digit, at index 12. It has no scale word. It stays silent after a teen word, because the
 // tens switch has reset it to 48.
 switch( unidad){
    case 48: break;
    case 49: numTexto = numTexto + " uno"; break;        
    case 50: numTexto = numTexto + " dos"; break;
        
    case 51: numTexto = numTexto + " tres"; break;
        
    case 52: numTexto = numTexto + " cuatro"; break;
         
    case 53: numTexto = numTexto + " cinco"; break;
         
    case 54: numTexto = numTexto + " seis"; break;
         
    case 55: numTexto = numTexto + " siete"; break;
         
    case 56: numTexto = numTexto + " ocho"; break;
         
    case 57: numTexto = numTexto + " nueve"; break;
       
 }
    
    // The result keeps its leading space and mixes capitalised and lower-case words as each case
    // wrote them. It is empty when every digit is '0'.
    return( numTexto );
  }
}
