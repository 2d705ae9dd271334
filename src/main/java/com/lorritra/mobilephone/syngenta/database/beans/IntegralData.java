/*
 * Holds point figures and a display text, all as plain strings; there is no logic, so callers must
 * parse the values before computing totals or comparisons.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

public class IntegralData {

		/**
		 * The setter assigns this capitalised field directly, since its name differs from the
		 * parameter only by case.
		 */
		private String Integral;
		private String curyearinte;
		private String pretarget;
		private String preyearinte;
		private String showtxt;
	
		
		
		public String getShowtxt() {
			return showtxt;
		}
		public void setShowtxt(String showtxt) {
			this.showtxt = showtxt;
		}
		
		public String getIntegral() {
			return Integral;
		}
		public void setIntegral(String integral) {
			Integral = integral;
		}
		public String getCuryearinte() {
			return curyearinte;
		}
		public void setCuryearinte(String curyearinte) {
			this.curyearinte = curyearinte;
		}
		public String getPretarget() {
			return pretarget;
		}
		public void setPretarget(String pretarget) {
			this.pretarget = pretarget;
		}
		public String getPreyearinte() {
			return preyearinte;
		}
		public void setPreyearinte(String preyearinte) {
			this.preyearinte = preyearinte;
		}
		
}
